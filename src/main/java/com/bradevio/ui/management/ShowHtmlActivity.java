/*
 * Shows one web address, passed as extra "url", in a WebView with script and zoom turned on. Every
 * link followed stays inside the same view, and the back arrow simply finishes.
 */
package com.bradevio.ui.management;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bradevio.R;
import com.bradevio.ui.ActivitySuport;

/**
 * 影像浏览：在 WebView 中打开就诊记录里 PACS 影像的浏览地址（extra "url"），返回箭头关闭本页。
 */
public class ShowHtmlActivity extends ActivitySuport {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showhtml);
		// The arrow closes the page outright; it does not step back through the WebView's history.
		ImageView back = (ImageView) findViewById(R.id.showhtml_iv_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.showwebview);
		// The viewer is a web page driven by script, and it is zoomed like an image.
		WebSettings sw = webView.getSettings();
		sw.setJavaScriptEnabled(true);
		sw.setSupportZoom(true);
		sw.setBuiltInZoomControls(true);
		// Links inside the viewer open in this WebView, not in another app.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loadUrl tells the WebView the navigation has been handled
				// here.
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}

/*
 * Shows the help pages in a WebView with JavaScript, zoom controls and automatic image loading on,
 * behind a back icon that closes the screen.
 */
package com.bradevio.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.ActivitySuport;

public class HelpCenterActivity extends ActivitySuport {
	public final static String TYPE = "type";
	public final static String ABOUT_WEB_VIEW = "about_web_view";
	public final static String HELP_WEB_VIEW = "help_web_view";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		TextView tv=(TextView)findViewById(R.id.regist_tv_title);
		ImageView im=(ImageView)findViewById(R.id.regist_text_back);
		tv.setText("帮助中心");
		im.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelpCenterActivity.this.finish();
			}
		});
		WebView webView=(WebView)findViewById(R.id.help_webview);
		
		WebSettings sw=webView.getSettings();
		// Lets page scripts open windows without a user gesture.
		sw.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl("http://www.helpsite.example/mobile/helpList.html");
		sw.setJavaScriptEnabled(true);
		sw.setSupportZoom(true);
		sw.setBuiltInZoomControls(true);
		sw.setLoadsImagesAutomatically(true);
		// Every link loads in this same WebView; returning true tells the WebView the app has
		// handled the URL, so no other app is asked to open it.
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
}

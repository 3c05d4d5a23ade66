/*
 * Screen that shows the "about us" web page in a WebView, under a title bar whose back icon closes
 * the activity. Links load inside the same WebView. Any URL containing "tel" instead opens a
 * confirmation dialog, and confirming starts a phone call to that URL.
 */
package com.bradevio.ui.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.view.ShowDialog;

public class AboutActivity extends ActivitySuport{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		TextView tv=(TextView)findViewById(R.id.regist_tv_title);
		ImageView im=(ImageView)findViewById(R.id.regist_text_back);
		tv.setText("关于我们");
		im.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		
		final WebView webView=(WebView)findViewById(R.id.help_webview);
		WebSettings sw=webView.getSettings();
		// Lets page scripts open windows on their own, and later enables JavaScript and zoom with
		// the built-in controls on the same settings object.
		sw.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl("http://www.clinicstore.example/mobile/aboutUs.html");
		
		
		
		 /* 设置可以支持缩放*/
		sw.setJavaScriptEnabled(true);
		sw.setSupportZoom(true);
		sw.setBuiltInZoomControls(true);

        sw.setLoadsImagesAutomatically(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				if(!url.contains("tel")){
					view.loadUrl(url);
				}else {
					if(url.contains("tel")){
						final ShowDialog dialog=new ShowDialog(AboutActivity.this, R.style.dialog);
						dialog.show("提示", "是否拨打电话", "呼叫", " 取消", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// ACTION_CALL dials straight away instead of opening the dialer,
								// and the dialog only closes after the call intent is started.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
								startActivity(intent);
								dialog.dismiss();
							}
						});
					}
				}
				return true;
			}
		});
	}

}

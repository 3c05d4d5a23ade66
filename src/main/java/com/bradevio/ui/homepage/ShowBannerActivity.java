/*
 * Shows a web page in a WebView, taking the address and title from the "urls" and "title" intent
 * extras. A missing or empty title is replaced by a fixed title. JavaScript is enabled, and links
 * followed inside the page load in the same WebView. The back image closes the screen, but its
 * listener is attached only when a non-empty URL was given.
 */
package com.bradevio.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.ActivitySuport;

public class ShowBannerActivity extends ActivitySuport implements
		View.OnClickListener {
	private LinearLayout agreementll;
	private TextView titlename,agreementcontent;
	
	private ImageView back;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showbanner);

		titlename = (TextView) findViewById(R.id.regist_tv_title);//得到控件

		Intent intent = getIntent();
		String urls = intent.getStringExtra("urls");//得到的链接
		String title = intent.getStringExtra("title");//得到的标题
			// A null title is set here first and then replaced just below.
			titlename.setText(title);//设置标题
		if(title == null || title.equals("")){
			titlename.setText("汇医在线");//有链接但是没有标题就用这个
		}
		
		back = (ImageView) findViewById(R.id.regist_text_back);// 返回按钮

		webview = (WebView) findViewById(R.id.webviews);//WeView  用来加载网页
		webview.getSettings().setJavaScriptEnabled(true);//启用JavaScript

		// Nothing is loaded and no listeners are attached when the URL is null or empty.
		if (urls != null && !urls.equals("")) {//链接存在且不为空时加载

			webview.loadUrl(urls);//加载url
			
			
			// The client is attached after loadUrl has been called. Each link is loaded into this
			// same view before the default result is returned.
			webview.setWebViewClient(new WebViewClient(){ 
		       //网页是否可以用本地浏览器打开，shouldOverrideUrlLoading()返回true时表示该链接将由app自身打开。
			    @Override
			        public boolean shouldOverrideUrlLoading(WebView view, String url)
			        {
			            view.loadUrl(url);
			            return super.shouldOverrideUrlLoading(view, url);
			        }
			});
			// Clicks arrive in onClick, which finishes the activity.
			back.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		finish();// 关闭页面
	}
}

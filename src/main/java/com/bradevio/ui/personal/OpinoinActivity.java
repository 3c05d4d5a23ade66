/*
 * Collects a feedback text and an optional phone number, checks them, and sends them to the
 * server. onCreate loads the token and stored mobile number, and prefills the phone field. onClick
 * validates in order: login, then non-empty text, then phone format, then length. Only then does
 * it show the progress dialog and start the submit thread. The thread reports back through
 * handler, which closes the dialog and either finishes the page or shows an error toast.
 */
package com.bradevio.ui.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.util.VerifyUtil;
import com.bradevio.view.ShowMyDialog;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * 意见反馈页面
 */
public class OpinoinActivity extends ActivitySuport implements View.OnClickListener {

	private PersonMediator mediator;
	private String token;
	private EditText opinoinEditText;
	private EditText numberEdittext;
	private Button submitButton;
	
	/**
	 * Read once in onCreate and used only to prefill the phone field.
	 */
	private String mobile;
	
	private TextView titleText;
	/**
	 * What == 1 is sent after a successful submit: it closes the progress dialog, confirms, and
	 * closes the page. What == 2 follows a network error: it closes the dialog and says so.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				ShowMyDialog.dismiss();
				Toast.makeText(OpinoinActivity.this, "提交成功", Toast.LENGTH_LONG).show();
				finish();
				
				break;
			case 2:
				ShowMyDialog.dismiss();
				Toast.makeText(OpinoinActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
				break;
			}
		};
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinoin);
		mediator = new PersonMediator();
		token = SharePreferenceUtil.getToken(this);
		mobile = SharePreferenceUtil.getMoble(this);
		TextView tv = (TextView) findViewById(R.id.regist_tv_title);
		tv.setText("使用建议");
		ImageView iv = (ImageView) findViewById(R.id.regist_text_back);
		iv.setOnClickListener(this);
		opinoinEditText = (EditText) findViewById(R.id.opinopin_edittext);
		numberEdittext = (EditText) findViewById(R.id.number_edittext);
		titleText = (TextView) findViewById(R.id.title_text);
		String text = "请输入您的建议（*必填）";
		SpannableString sps = new SpannableString(text);
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
		// The span runs from index 7 to the end of the 12-character hint, so only the trailing
		// "（*必填）" part is drawn in red.
		sps.setSpan(fcs, 7, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		titleText.setText(sps);
		submitButton = (Button) findViewById(R.id.submit_button);
		submitButton.setOnClickListener(this);
		// The stored number may be the literal string "null", so that value is treated the same as
		// a missing number.
		if(mobile!=null&&!mobile.equals("null")){
			numberEdittext.setText(mobile);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.regist_text_back:
			finish();
			break;
		case R.id.submit_button:
			final String opinoin = opinoinEditText.getText().toString().trim();
			final String number = numberEdittext.getText().toString().trim();
			// The literal "null" and the empty string both count as logged out, the same as a null
			// token.
			if (token == null || token.equals("null") || token.equals("")) {
				Toast.makeText(OpinoinActivity.this, R.string.plase_login_submit_opinon, Toast.LENGTH_LONG)
						.show();
			} else {
				// The text always comes from toString(), so only the empty case after trim really
				// applies here.
				if (opinoin == null || opinoin.length() <= 0) {
					Toast.makeText(this, R.string.plase_input_opinon,
							Toast.LENGTH_LONG).show();
				} else {
					// The phone number is optional. It is checked only when something was typed,
					// and the break leaves the switch without submitting.
					if (number.length() > 0) {
						if(!VerifyUtil.checkPhone(this, number)){
							Toast.makeText(this, "请填写正确的电话号码", Toast.LENGTH_LONG).show();
							break;
						}
						
					}

					// A second gate runs after the phone check. The text must pass
					// VerifyUtil.checkLength with a limit of 400, or the submit stops here.
					if (!VerifyUtil.checkLength(opinoin, 400)) {
						Toast.makeText(this, R.string.more_200, Toast.LENGTH_LONG).show();
						break;
					}
					// The dialog is shown only after every check has passed. It stays up until
					// handler receives message 1 or 2.
					ShowMyDialog.show("正在提交请稍后", this);
					// The submit runs off the main thread. Message 1 is posted only when
					// submitOponion returns without an exception, message 2 on a network error.
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								mediator.submitOponion(token, opinoin, number);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(2);
							}
							
						}
					});
					t.start();
				}
			}

			break;
		}
	}
}

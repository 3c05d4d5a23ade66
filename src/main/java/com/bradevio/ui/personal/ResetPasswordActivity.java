/*
 * Changes the signed-in user's password. onCreate reads the saved token and sends clicks from the
 * back icon and the confirm button to onClick. onClick checks the three fields, then calls
 * PersonMediator.fixPassword on a worker thread and posts the reply to the handler as message 1.
 * On the main thread, the handler shows either a success toast, closing the screen, or the
 * old-password error toast.
 */
package com.bradevio.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ========Description========
 * [修改密码]
 */

public class ResetPasswordActivity extends ActivitySuport implements View.OnClickListener{

  private PersonMediator mediator;
  
  private EditText oldPasswordEditText;
  private EditText newPasswordEditText;
  private EditText sureEditText;
  private Button sureButton;
  
  /**
   * Read once in onCreate from SharePreferenceUtil and passed unchanged to every fixPassword call
   * made from this screen.
   */
  private String tocken;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reset_password);
    
    TextView tv = (TextView) findViewById(R.id.regist_tv_title);
    tv.setText(getResources().getString(R.string.rest_password));
    ImageView iv = (ImageView) findViewById(R.id.regist_text_back);
    iv.setOnClickListener(this);
    tocken = SharePreferenceUtil.getToken(this);
  
    mediator = new PersonMediator();
    
    oldPasswordEditText = (EditText) findViewById(R.id.old_password);
    newPasswordEditText = (EditText) findViewById(R.id.new_password);
    sureEditText = (EditText) findViewById(R.id.sure_new_password);
    
    sureButton = (Button) findViewById(R.id.sure_button);
    sureButton.setOnClickListener(this);
    
  }
  
  /**
   * handler 处理修改密码的反馈结果
   */
  private Handler handler = new Handler(){

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case 1:
        // optString never yields null, so message stays null only on the catch path with an empty
        // reply.
        String message = null;
        // Raw reply from fixPassword, parsed as a JSON object. Any JSON object is a refusal (the
        // old-password error or an expired token); only the empty reply is the success, and other
        // text, such as an error page, is a failure too.
        String reply = (String) msg.obj;
        try {
          message = new JSONObject(reply).optString("old_password");
        } catch (JSONException e) {
          e.printStackTrace();
          // Worked cases: an empty reply makes new JSONObject("") throw, so message is null and
          // the success branch runs; a reply of "{}" gives "" from optString, which is non-null
          // and shows the error toast.
          message = reply.length() > 0 ? reply : null;
        }
        if(!(message == null)){
          Toast.makeText(ResetPasswordActivity.this, "旧密码错误", Toast.LENGTH_LONG).show();
        }else{
          Toast.makeText(ResetPasswordActivity.this, "修改成功", Toast.LENGTH_LONG).show();
          finish();
        }
        break;

      default:
        break;
      }
    }
    
  };

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    //返回
    case R.id.regist_text_back:
      finish();
      break;
    //确定
    case R.id.sure_button:
      // old and newp are final because the worker thread's Runnable below captures them.
      final String old = oldPasswordEditText.getText().toString().trim();
      final String newp = newPasswordEditText.getText().toString().trim();
      String sure = sureEditText.getText().toString().trim();
      if(old == null || !(old.length() > 0)){
        Toast.makeText(getApplicationContext(), R.string.please_inpu_old_password, Toast.LENGTH_LONG).show();
        break;
      }
      if(newp == null || !(newp.length() > 0)){
        Toast.makeText(getApplicationContext(), R.string.please_inpu_new_password, Toast.LENGTH_LONG).show();
        break;
      }
      if(sure == null || !(sure.length() > 0)){
        Toast.makeText(getApplicationContext(), R.string.please_inpu_sur_password, Toast.LENGTH_LONG).show();
        break;
      }
      if(sure == null || !(sure.length() > 0)){
        Toast.makeText(getApplicationContext(), "请输入确认新密码", Toast.LENGTH_LONG).show();
        break;
      }
      // Only 6 to 32 ASCII letters or digits pass, e.g. "abc123" passes, while "abc12" (five
      // characters) or "abc 123" (inner space survives trim) are refused.
      if(!newp.matches("^[a-zA-Z0-9]{6,32}$")){
        Toast.makeText(getApplicationContext(), "请输入6-32位英文字母、数字", Toast.LENGTH_LONG).show();
        break;
      }
      // equals already implies equal lengths; the length test only short-circuits the comparison.
      if(sure.length()!=newp.length() || !sure.equals(newp)){
        Toast.makeText(getApplicationContext(), "两次输入密码不一致", Toast.LENGTH_LONG).show();
        break;
      }else{
        // The network call must run off the main thread; its reply returns through handler so the
        // Toast and finish run on the main thread.
        Thread t = new Thread(new Runnable() {
          
          @Override
          public void run() {
            try {
              String reply = mediator.fixPassword(tocken, old, newp);
              Message msg = new Message();
              msg.what = 1;
              msg.obj = reply;
              handler.sendMessage(msg);
            } catch (ClientProtocolException e) {
              e.printStackTrace();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        });
        
        t.start();
      }
      break;
    
    default:
      break;
    }
  }

}

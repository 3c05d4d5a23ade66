/*
 * Settings screen for changing the password, checking for app updates, opening the about page and
 * logging out. onCreate reads the saved token, hides the logout row when there is none, and builds
 * the progress dialog later used for APK downloads. Clicks start worker threads that call
 * PersonMediator.logout or checkVersionCode and post message 1 or 10 to the handler. On the main
 * thread the handler clears the stored login, or compares the server's version code with the
 * installed one and downloads the APK with FinalHttp. installApk opens the system installer only
 * for an archive with this app's package name and signatures.
 */
package com.bradevio.ui.personal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.RegistActivity;
import com.bradevio.ui.bean.UpdateVersionBean;
import com.bradevio.update.AppUpdate;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.view.ShowDialog;
import com.bradevio.view.ShowMyDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.client.ClientProtocolException;

/**
 * ========Description========
 * [设置模块]
 */

public class SettingActivity extends ActivitySuport implements View.OnClickListener{

  private PersonMediator mediator;
  
  private RelativeLayout resetPasswordLayout;
  private RelativeLayout versionLayout;
  private RelativeLayout aboutLayout;
  private RelativeLayout logoutLayout;
  
  /**
   * Read once in onCreate; both null and the literal text "null" count as signed out, here and in
   * onClick.
   */
  private String tocken;
  
  /**
   * Non-cancelable progress dialog driven by the download callbacks; the separate ShowMyDialog
   * covers the version check itself.
   */
  private Dialog adialog;
  private TextView lodingtext;
  
  private AppUpdate appUpdate;
  
  /**
   * Filled with the device id on each version-check click and read by the worker thread through
   * this field.
   */
  private String uid = "";
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_person_setting);
    TextView tv = (TextView) findViewById(R.id.regist_tv_title);
    tv.setText("设置");
    mediator = new PersonMediator();
    
    tocken = SharePreferenceUtil.getToken(this);
    ImageView im = (ImageView) findViewById(R.id.regist_text_back);
    im.setOnClickListener(this);
    
    resetPasswordLayout = (RelativeLayout) findViewById(R.id.person_setting_reset_password_layout);
    resetPasswordLayout.setOnClickListener(this);
    versionLayout = (RelativeLayout) findViewById(R.id.person_setting_version_layout);
    versionLayout.setOnClickListener(this);
    aboutLayout = (RelativeLayout) findViewById(R.id.person_setting_about_layout);
    aboutLayout.setOnClickListener(this);
    logoutLayout = (RelativeLayout) findViewById(R.id.person_setting_logout_layout);
    logoutLayout.setOnClickListener(this);
    View lan = findViewById(R.id.view_lan);
    if(tocken == null || tocken.equals("null")){
      logoutLayout.setVisibility(View.GONE);
      lan.setVisibility(View.GONE);
    }
    
    adialog = new Dialog(this, R.style.loading_dialog);
    adialog.setCancelable(false);
    adialog.setContentView(R.layout.loading_dialog);
    lodingtext = (TextView) adialog.findViewById(R.id.tipTextView);
  }
  
  /**
   * handler 处理登出和检查更新的结果
   */
  private Handler handler = new Handler(){

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        //退出登录
      case 1:
        String reply = (String) msg.obj;
        // An empty logout reply means success: stored preferences and RegistActivity's static
        // tokens are cleared before closing. An empty string cannot contain "401", so at most one
        // branch runs.
        if(reply != null && reply.equals("")){
          SharePreferenceUtil.remove(SettingActivity.this);
          // else the next PersonCenterFragment copies a registration's tokens back
          RegistActivity.tokenS = RegistActivity.refretokens = RegistActivity.urls = null;
          finish();
        }
        // A reply containing "401" is handled as an expired session: this screen closes and the
        // login screen opens.
        if(reply != null &&reply.contains("401")){
          Toast.makeText(SettingActivity.this, "请重新登录", Toast.LENGTH_LONG).show();
          finish();
          Intent itt = new Intent(SettingActivity.this,LoginActivity.class);
          startActivity(itt);
        }
        break;
        //APP 检查更新
      case 10:
        // Closes the loading dialog shown when the check started, whatever the result. A failed
        // check sends no bean and ends here.
        ShowMyDialog.dismiss();
        UpdateVersionBean updateInfo = (UpdateVersionBean) msg.obj;
        // Kept in a field because the download callbacks and dialog listener created below read it
        // later; null when no bean arrived.
        path = updateInfo == null ? null : updateInfo.getUPdownurl();
        if(updateInfo != null && !(updateInfo.getUPcode() == null)){
          String code = getVersion();
          // The comparison is textual, e.g. a server code "12" matches an installed versionCode of
          // 12; any other value, lower ones included, counts as a new version.
          if(updateInfo.getUPcode().equals(code)){
            Toast.makeText(getApplicationContext(), "当前是最新版本！", Toast.LENGTH_LONG).show();
          }else{
            // is_force 0 asks before downloading, 1 downloads at once, and any other value does
            // nothing.
            if(updateInfo.getIs_force() == 0){
              final ShowDialog dialog = new ShowDialog(SettingActivity.this,R.style.dialog);
              dialog.show("提示", "有新的的版本,是否要下载?", "确定", " 取消", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                  if (Environment.getExternalStorageState().equals(
                      Environment.MEDIA_MOUNTED)) {
                    FinalHttp finalHttp = new FinalHttp();
                    File file = new File(Environment.getExternalStorageDirectory(),"bradevio.apk");
                    finalHttp.download(path, file.getAbsolutePath(), new AjaxCallBack<File>() {
                      @Override
                      public void onLoading(long count, long current) {
                        // Computed in long arithmetic before the cast, e.g. 512 of 2048 bytes
                        // gives 25.
                        int process = (int) (100 * current / count);
                        adialog.show();
                        lodingtext.setText("下载进度:" + process + "%");
                        super.onLoading(count, current);
                      }

                      @Override
                      public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        if (adialog != null && adialog.isShowing()) {
                          adialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
                      }

                      @Override
                      public void onSuccess(File t) {
                        if (adialog != null && adialog.isShowing()) {
                          adialog.dismiss();
                        }
                        // installApk runs before finish, so the installer activity is started
                        // while this context is still valid.
                        installApk(t);
                        finish();
                        super.onSuccess(t);
                      }
                    });
                  } else {
                    Toast.makeText(getApplicationContext(), "sd卡不可用", Toast.LENGTH_SHORT).show();
                  }
                  // The prompt closes as soon as the download starts; progress continues in
                  // adialog through the callbacks.
                  dialog.dismiss();
                }
              });
            }else if(updateInfo.getIs_force() == 1){
              if (Environment.getExternalStorageState().equals(
                  Environment.MEDIA_MOUNTED)) {
                FinalHttp finalHttp = new FinalHttp();
                File file = new File(Environment.getExternalStorageDirectory(),"bradevio.apk");
                finalHttp.download(path, file.getAbsolutePath(), new AjaxCallBack<File>() {
                  @Override
                  public void onLoading(long count, long current) {
                    int process = (int) (100 * current / count);
                    adialog.show();
                    lodingtext.setText("下载进度:" + process + "%");
                    super.onLoading(count, current);
                  }

                  @Override
                  public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    if (adialog != null && adialog.isShowing()) {
                      adialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
                  }

                  @Override
                  public void onSuccess(File t) {
                    if (adialog != null && adialog.isShowing()) {
                      adialog.dismiss();
                    }
                    installApk(t);
                    finish();
                    super.onSuccess(t);
                  }
                });
              } else {
                Toast.makeText(getApplicationContext(), "sd卡不可用", Toast.LENGTH_SHORT).show();
              }
            }
          }
        }
        break;
      
      }
    }
    
  };
  
  /**
   * Download URL from the latest update check, written in handler case 10.
   */
  private String path;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    //返回
    case R.id.regist_text_back:
      finish();
      break;
      //修改密码
    case R.id.person_setting_reset_password_layout:
      // Signed-out users are sent to login with login_type "person" and this screen closes;
      // signed-in users open the password screen.
      if(tocken == null || tocken.equals("null")){
        Intent itt = new Intent(SettingActivity.this,LoginActivity.class);
        itt.putExtra("login_type", "person");
        startActivity(itt);
        finish();
      }else{
        Intent itt = new Intent(this,ResetPasswordActivity.class);
        startActivity(itt);
      }
      break;
      //检查更新
    case R.id.person_setting_version_layout:
         // getDeviceId needs the READ_PHONE_STATE permission; its value goes with the constant 2
         // to checkVersionCode.
         TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
         uid = tm.getDeviceId();
         // Closed by ShowMyDialog.dismiss in handler case 10 once the worker posts its result.
         ShowMyDialog.show("正在加载请稍后", SettingActivity.this);
         Thread t = new Thread(new Runnable() {
        
        @Override
        public void run() {
          try {
            UpdateVersionBean updateInfo = mediator.checkVersionCode(uid, 2);
            Message msg = new Message();
            msg.obj = updateInfo;
            msg.what = 10;
            handler.sendMessage(msg);
          } catch (ClientProtocolException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
            // A lost network ends the check with no bean, so the loading dialog closes.
            handler.sendEmptyMessage(10);
          }
        }
      });
      
      t.start();
      break;
      //关于我们
    case R.id.person_setting_about_layout:
      Intent itt = new Intent(this,AboutActivity.class);
      startActivity(itt);
      break;
    //登出
    case R.id.person_setting_logout_layout:
      final ShowDialog dialog = new ShowDialog(SettingActivity.this,R.style.dialog);
      dialog.show("提示", "您确定要退出登录吗?", "确定", " 取消", new View.OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
          // Logout runs off the main thread, and the confirmation dialog closes right after the
          // thread starts, before any reply arrives.
          Thread t = new Thread(new Runnable() {
            
            @Override
            public void run() {
              try {
                String reply = mediator.logout(tocken);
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
          dialog.dismiss();
        }
      });
      break;
      
    default:
      break;
    }
  }
  
  /**
   * Returns the installed versionCode as decimal text, e.g. "12", or "" if the package lookup
   * throws.
   */
  private String getVersion() {
    PackageManager pm = getPackageManager();
    String version = "";
    try {
      PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
      version = String.valueOf(packageInfo.versionCode);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return version;
  }
  
  /**
   * Accepts the archive only when it declares this app's package name and its signature array
   * equals the installed one element by element, same count and order. A null or unreadable
   * archive, or any exception, yields false.
   */
  private boolean isSignedLikeThisApp(File apk) {
    PackageManager pm = getPackageManager();
    try {
      PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
      PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
      if (archive == null || archive.signatures == null || archive.signatures.length == 0
          || !getPackageName().equals(archive.packageName)) {
        return false;
      }
      return Arrays.equals(archive.signatures, own.signatures);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * A null file or one failing the signature check is deleted, where it exists, and reported with
   * a failure toast. Otherwise an ACTION_VIEW intent with the APK MIME type and a file Uri hands
   * it to the installer.
   */
  private void installApk(File t) {
    if (t == null || !isSignedLikeThisApp(t)) {
      if (t != null) {
        t.delete();
      }
      Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
      return;
    }
    Intent intent = new Intent();   
    intent.setAction(Intent.ACTION_VIEW);   
    intent.addCategory(Intent.CATEGORY_DEFAULT);   
    intent.setDataAndType(Uri.fromFile(t), "application/vnd.android.package-archive");
    startActivity(intent);
  }

}

/*
 * Base activity that, on each resume with a network connection, fetches the user's newest order
 * and may schedule a reminder dialog for when that appointment starts. The order's slot is saved
 * in shared preferences and compared with the slot saved before. The static isJump flag suppresses
 * both scheduling and display across every subclass; it is set when the slots match or once the
 * dialog has been shown. A Timer thread waits the order's remaining seconds, then posts message 0
 * to the handler, which shows the dialog on the thread that created the activity. It also offers
 * screen-size, keyboard, token-refresh and foreground-check helpers, plus a receiver that toasts a
 * name taken from an intent.
 */
package com.bradevio.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradevio.config.urlconfig;
import com.bradevio.MyApplication;
import com.bradevio.ui.bean.NewOrderInfoBean;
import com.bradevio.ui.bean.RefreshTokenBean;
import com.bradevio.ui.personal.OrderTabActivity;
import com.bradevio.util.LodingDialog;
import com.bradevio.util.NetUtils;
import com.bradevio.util.SSLSocketFactoryUtil;
import com.bradevio.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 进度dialog和全局的一些东西
 */
public class ActivitySuport extends FragmentActivity {
    private boolean isShowing = false;
    /*等待加载的Dialog*/
    protected LodingDialog loadingDialog;
    long time = 0;
    private int showCounts = 0;
    private SharePreferenceUtil shareUtil;//shareSuport
    private String data;
    private String drId;
    private String times;
    private NewOrderInfoBean orderBean;//新近一条订单详情
    private String token;
    private AlertDialog ad;
    /**
     * Static, so one value is shared by all activities built on this class; true stops both
     * scheduling a new reminder and showing a pending one.
     */
    public static boolean isJump;//是否跳转
    /**
     * Parsed from the order's end time string; the handler refuses to show the dialog while it is
     * still 0.
     */
    private long endTime;
    /**
     * Seconds the reminder waits, as sent by the server; only values of 0 or more are scheduled or
     * shown.
     */
    private long startTime;//开始时间剩余时间
    /**
     * String form of the foremost task's top activity when this activity was created; showDialog
     * compares it with OrderTabActivity's component string.
     */
    private String top;
    /**
     * Last name toasted by getReceiver; a broadcast repeating it is not toasted again.
     */
    private String anthorName="123";
    private MyApplication app;
    private LocalBroadcastManager broadcastManager;
    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * activity, letting the Timer's background thread hand the dialog work back to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Checked again at delivery time because isJump may have been set meanwhile by
                    // another instance's dialog or by a newer fetch, and a finishing activity must
                    // not host a new dialog.
                    if (startTime >= 0 && endTime != 0 && !isJump && !isFinishing())
                        showDialog();
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        super.onCreate(savedInstanceState);
        setRequestedOrientation(144);
        shareUtil=new SharePreferenceUtil(this);
        ActivityManager manager=(ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just one task, the foremost one, whose top activity is recorded in top.
        List<RunningTaskInfo> runningTaskInfos= manager.getRunningTasks(1);//获取任务栈信息
        if(runningTaskInfos!=null){
            top=runningTaskInfos.get(0).topActivity.toString();
            Log.i("Info", "topactivity=="+top);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the default display's width in pixels, or 480 if reading the metrics throws.
     */
    public int getPhoneWith() {
        int with = 480;
        try {
            final TelephonyManager tm = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            with = dm.widthPixels;
        } catch (Exception e) {
        }

        return with;
    }

    /**
     * Same as getPhoneWith but for height, falling back to 800.
     */
    public int getPhoneHeight() {
        int height = 800;
        try {
            final TelephonyManager tm = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            height = dm.heightPixels;
        } catch (Exception e) {
        }

        return height;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The order fetch runs on every resume, but only when NetUtils reports a connection.
        if(this!=null&&NetUtils.isConnected(this)){
            getNewOrder();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // showCounts goes back to 0 each time the activity leaves the foreground.
        showCounts=0;
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Hides the soft keyboard through the focused view's window token; with no focused view there
     * is no token, so nothing happens.
     */
    public void closeInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 获取新的订单
     *
     * */
    public void getNewOrder(){
        // Sends the stored access token to order/new with GET; the callback parses the reply,
        // saves the order's slot and may start the reminder timer.
        token = SharePreferenceUtil.getToken(this);
        FinalHttp fh = new FinalHttp();
        fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
        AjaxParams params = new AjaxParams();
        params.put("access_token", token);
        fh.get(urlconfig.HTTPTITLE + "order/new", params, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Log.i("Info", "最近一条数据==" + t);
                Gson gson=new Gson();
                orderBean=new NewOrderInfoBean();
                // The reply's text is parsed by Gson, and the parsed bean replaces the empty one
                // created just above.
                orderBean=gson.fromJson(t.toString(),NewOrderInfoBean.class);
                drId=orderBean.getDRid();
                endTime=Long.parseLong(orderBean.getEndtime());
                Log.i("Info","fangjianId=="+data+drId);
                // Key for the order slot: the date, a space, then the slot's time ("yyyy-MM-dd HH:mm"
                // as isLate reads it). It is stored and compared before the dashes are stripped
                // below, so the saved form keeps them.
                data=String.valueOf(orderBean.getDTtime())+" "+orderBean.getDTtimenum();
                times=orderBean.getDTtimenum();
                // The string "null" is what this check treats as no saved slot; in that case the
                // reminder is allowed and the first slot is stored. Otherwise the new slot is
                // saved and isLate sets isJump by comparing it with the old one.
                if (!SharePreferenceUtil.getData(ActivitySuport.this).equals("null")) {
                    String oldData = SharePreferenceUtil.getData(ActivitySuport.this);
                    Log.i("Info", "原先的时间==" + oldData);
                    Log.i("Info", "新的时间==" + data+times);
                    shareUtil = new SharePreferenceUtil(ActivitySuport.this);
                    shareUtil.setData(data);
                    isLate(data, oldData);//是否是同一时间
                } else {
                    isJump = false;
                    shareUtil = new SharePreferenceUtil(ActivitySuport.this);
                    shareUtil.setData(data);
                }
                data=data.replace("-","");
                Log.i("Info","fangjianId=="+data+drId);
                /*剩余时间*/
                startTime=orderBean.getStarttime();
                // Scheduled only when not suppressed and not begun yet (a negative delay throws,
                // and the handler would show nothing); e.g. startTime 90 fires after 90000 ms.
                if(!isJump&&startTime>=0){
                    Log.i("Info", "还有多长时间弹出框"+orderBean.getStarttime());
                    Timer timer=new Timer();
                    // A new Timer starts on each successful fetch, so several can be pending;
                    // because showDialog sets isJump, the handler's check keeps a second dialog
                    // from following the first.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message message=Message.obtain();
                            message.what=0;
                            handler.sendMessage(message);
                        }
                    },startTime*1000);//毫秒
                }
            }
            @Override
            public void onFailure(Throwable t, String strMsg) {
                Log.i("Info", "最近一条数据error==" + strMsg);
                if (strMsg != null && !strMsg.equals("")) {
                    String[] str = strMsg.split(":");
                    if (str.length >= 2) {
                        if (!str[1].equals("can't resolve host")) {
                            if (str[1].equals("401")) {
                            }
                        }
                    }
                }
            }
        });  
    }

    /**
     * 	  AlterDialog的显示
     *
     * */
    private void showDialog(){
        // Set before building the dialog so any other pending timer message finds isJump true and
        // shows nothing.
        isJump=true;
        TextView tv = new TextView(this);
        tv.setText("提示");
        tv.setTextSize(22);
        tv.setPadding(0, 10, 0, 10);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // The positive button carries the cancel label and only dismisses; the negative button
        // carries the confirm label and leads to OrderTabActivity.
        ad = new AlertDialog.Builder(this).setCustomTitle(tv).setMessage("您预约的视频就诊已经开始,请在预约页面选择视频就诊").setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ad.dismiss();

            }
        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               Log.i("Info","top=="+top);
               // If the top activity recorded in onCreate was OrderTabActivity, the dialog just
               // closes instead of starting another copy of that screen.
               if(top.equals("ComponentInfo{com.bradevio/com.bradevio.ui.personal.OrderTabActivity}")){
                   ad.dismiss();
               }else{
                   Intent intent = new Intent();
                   intent.setClass(ActivitySuport.this, OrderTabActivity.class);
                   startActivity(intent);
               }
            }
        }).show();
        // Applied after show(); from then on the back key leaves the dialog open, so one of its
        // buttons must close it.
        ad.setCancelable(false);
    }



    //刷新token
    public void isRereshTokens() {
        // Posts the stored refresh token to refresh/token and stores the returned access token;
        // nothing is sent when the stored value is empty or the string "null".
        String refreshToken = SharePreferenceUtil.getRefreshToken(this);
        if (!refreshToken.equals("null") && !refreshToken.equals("")) {
            String url = urlconfig.HTTPTITLE + "refresh/token";
            FinalHttp fh = new FinalHttp();
            fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
            AjaxParams params = new AjaxParams();
            params.put("refresh_token", refreshToken);
            fh.post(url, params, new AjaxCallBack<Object>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    Log.i("Info", "获取刷新token");
                    Gson gson = new Gson();
                    RefreshTokenBean refresh = new RefreshTokenBean();
                    refresh = gson.fromJson(t.toString(), RefreshTokenBean.class);
                    // shareUtil is null only before onCreate has assigned it, and then a temporary
                    // SharePreferenceUtil writes the token instead.
                    if (shareUtil == null) {
                        SharePreferenceUtil shareUtils = new SharePreferenceUtil(ActivitySuport.this);
                        String nToken = refresh.getAccess_toke();
                        shareUtils.setToken(nToken);
                    } else {
                        String nToken = refresh.getAccess_toke();
                        shareUtil.setToken(nToken);
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {

                }
            });
        }
    }



    /**
     * 判断当前返回的时间和原先保存的时间是否是同一个时间
     * <p>
     * 同一时间则不弹出
     * <p>
     * 否  则反之
     */
    private void isLate(String now, String old) {
        // Both strings must match "yyyy-MM-dd HH:mm"; parse ignores any trailing text, and a
        // string that fails raises ParseException, which is only printed and leaves isJump as it
        // was.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            long nowDate = df.parse(now).getTime();
            long oldDate = df.parse(old).getTime();
            long diff = nowDate - oldDate;
            // Times differing by any amount, e.g. one minute, count as a new slot: it is saved and
            // the reminder is allowed. Equal times mean that slot was already seen, so isJump
            // becomes true and no timer is scheduled.
            if (diff != 0) {
                shareUtil.setData(now);
                isJump = false;
            } else {
                isJump = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows a non-cancelable notice that the account has logged in elsewhere; its only button
     * dismisses it and finishes this activity.
     */
    private void IsOtherLogin(){
        TextView tv=new TextView(this);
        tv.setText("提示");
        tv.setTextSize(22);
        tv.setPadding(0,10,0,10);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        ad=new AlertDialog.Builder(this).setCustomTitle(tv).setMessage("您的账号已在异地登录，请重新登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ad.dismiss();
                ActivitySuport.this.finish();
            }
        }).show();
        ad.setCancelable(false);
    }

    /**
     * Toasts the intent's typeName extra only while the app is in the foreground and only when it
     * differs from the last name toasted; a name skipped in the background is not remembered, so
     * it can still show later.
     */
    BroadcastReceiver getReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name=intent.getStringExtra("typeName");
            if(!isBackground(ActivitySuport.this)){
                if(!anthorName.equals(name)){
                    anthorName=name;
                    Toast.makeText(getApplicationContext(),name,Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * Finds the process named after the package and returns true when its importance is anything
     * other than IMPORTANCE_FOREGROUND; if no such process is listed it returns false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(), "此appimportace =" +appProcess.importance + ",context.getClass().getName()=" + context.getClass().getName());
                if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i("Info", context.getPackageName() + "  处于后台 " + appProcess.processName);
                    return true;
                } else {
                    Log.i("Info", context.getPackageName() + " 处于前台 " + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

}

/*
 * Shows one visit record: onResume calls getPACS, which fetches the record named by the "id"
 * intent extra with the stored access token, fills the text fields and fills six grids. Three
 * photo grids are built by showPhotoGridView, and three study grids split the record's studies by
 * their St_att code ("CT", "MR", "OT"), each getting a "nothing" placeholder when it is empty.
 * Taps on photo grids go through onItemClick and deliveryList to ImagePagerActivity, while taps on
 * study grids open that study's webviewer url in ShowHtmlActivity. A failed request whose message
 * carries "401" as its second colon-separated field calls isRereshToken, which stores a new access
 * token and runs getPACS again.
 */
package com.bradevio.ui.management;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradevio.config.urlconfig;
import com.bradevio.R;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.adapter.RecordsGridViewAdapter;
import com.bradevio.ui.adapter.RecordsPACSGridViewAdapter;
import com.bradevio.ui.bean.PACSInfo;
import com.bradevio.ui.bean.PatientRecordsInfoTitle;
import com.bradevio.ui.bean.PatientRecordsPACSInfoTitle;
import com.bradevio.ui.bean.PhotoBean;
import com.bradevio.ui.bean.RefreshTokenBean;
import com.bradevio.ui.management.photoview.ImagePagerActivity;
import com.bradevio.util.SSLSocketFactoryUtil;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.view.RecordsGridview;
import com.bradevio.view.ShowMyDialog;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 病人就诊记录详情
 */
public class PatientRecordsInfo extends ActivitySuport implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView back;
    private TextView text_data, text_hospital, text_keshi, card, miaoshu, yijian, bianji;
    private RecordsGridview gridView, chufanggridView, gongzhengridView, othergridView,xguangridView,ctgridView;
    private SharePreferenceUtil shareUtil;
    private RecordsGridViewAdapter recordsAdapter, chufangAdapter, otherAdapter;
    private RecordsPACSGridViewAdapter xAdapter,nmrAdapter,ctAdapter;
    /**
     * recordsList, chufangList and otherList back the three photo grids; each load replaces them
     * whole, and deliveryList reads them at tap time, so they must stay the same lists the
     * adapters were last notified with.
     */
    private ArrayList<PhotoBean> recordsList = new ArrayList<PhotoBean>(), chufangList = new ArrayList<PhotoBean>(), otherList = new ArrayList<PhotoBean>(), midList;
    /**
     * Filled from the "id", "useId" and "name" extras in initView; ids is sent as "id" on every
     * fetch and forwarded to ImagePagerActivity, and useID and name are forwarded to the edit
     * screen.
     */
    private String ids, name, useID;
    /**
     * These three lists back xguangridView, gongzhengridView and ctgridView; the click listeners
     * index them by grid position, so each list must only be swapped together with a notify of its
     * adapter.
     */
    private ArrayList<PACSInfo> xguangList = new ArrayList<PACSInfo>(),nmrList = new ArrayList<PACSInfo>(),ctList = new ArrayList<PACSInfo>(),infoList;

    private PatientRecordsInfoTitle title;
    /**
     * Last record parsed by getPACS; onClick hands it to the edit screen as "jilu", so before the
     * first successful load it is still null.
     */
    private PatientRecordsPACSInfoTitle pacsTitle;

    private int whereId;
    private PACSInfo pacsInfo;
    private AlertDialog ad;
    private Button htmlphoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patientrecords_info);

        // initView looks views up by id, so it has to run after setContentView has inflated the
        // layout.
        initView();
    }

    /**
     * Only prepares views, adapters, listeners and the intent extras; no data is requested here,
     * since loading happens in onResume.
     */
    private void initView() {
        shareUtil = new SharePreferenceUtil(this);
        back = (ImageView) findViewById(R.id.back);
        gridView = (RecordsGridview) findViewById(R.id.patientrecords_gridView);
        chufanggridView = (RecordsGridview) findViewById(R.id.patientrecords_chufanggridView);
        xguangridView = (RecordsGridview) findViewById(R.id.patientrecords_xguangridView);
        gongzhengridView = (RecordsGridview) findViewById(R.id.patientrecords_gongzhengridView);
        ctgridView = (RecordsGridview) findViewById(R.id.patientrecords_ctgridView);
        othergridView = (RecordsGridview) findViewById(R.id.patientrecords_othergridView);
        bianji = (TextView) findViewById(R.id.patientrecordsinfo_title_righttext);

        text_data = (TextView) findViewById(R.id.patientrecordsinfo_text_data);
        text_hospital = (TextView) findViewById(R.id.patientrecordsinfo_text_hospital);
        text_keshi = (TextView) findViewById(R.id.patientrecordsinfo_text_keshi);
        card = (TextView) findViewById(R.id.patientrecorditerm_card);
        miaoshu = (TextView) findViewById(R.id.patientrecorditerm_miaoshu);
        //设置滚动条
        miaoshu.setMovementMethod(ScrollingMovementMethod.getInstance());
        yijian = (TextView) findViewById(R.id.patientrecorditerm_yijian);

        recordsAdapter = new RecordsGridViewAdapter(this);
        ctAdapter = new RecordsPACSGridViewAdapter(this);
        nmrAdapter = new RecordsPACSGridViewAdapter(this);
        xAdapter = new RecordsPACSGridViewAdapter(this);
        chufangAdapter = new RecordsGridViewAdapter(this);
        otherAdapter = new RecordsGridViewAdapter(this);
        // Each grid gets its own adapter instance; the adapters start with no data and are filled
        // later through notifyDataSetChanged with a list.
        othergridView.setAdapter(otherAdapter);
        gridView.setAdapter(recordsAdapter);
        chufanggridView.setAdapter(chufangAdapter);
        xguangridView.setAdapter(xAdapter);
        // nmrAdapter, which receives the "MR" studies, is bound to gongzhengridView, and that
        // grid's listener reads nmrList to match.
        gongzhengridView.setAdapter(nmrAdapter);
        ctgridView.setAdapter(ctAdapter);
        // The three photo grids share this activity's onItemClick, which tells them apart by the
        // parent's view id in deliveryList.
        gridView.setOnItemClickListener(this);
        chufanggridView.setOnItemClickListener(this);
        xguangridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //在ShowHtmlActivity中打开影像的链接地址
                Intent intent1 = new Intent(PatientRecordsInfo.this, ShowHtmlActivity.class);
                // The url is read before the placeholder check; for the placeholder entry it is
                // whatever PACSInfo holds by default, and it is never used.
                intent1.putExtra("url", xguangList.get(position).getWebviewerurl());
                // Position 0 with St_att "nothing" is the placeholder getPACS adds when no "OT"
                // study came back, so tapping it opens nothing.
                if (position == 0 && xguangList.get(0).getSt_att().equals("nothing")) {

                } else {
                    startActivity(intent1);
                }
            }
        });
        gongzhengridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent1 = new Intent(PatientRecordsInfo.this, ShowHtmlActivity.class);
                intent1.putExtra("url", nmrList.get(position).getWebviewerurl());
                // Same placeholder check as above, for the "MR" studies.
                if (position == 0 && nmrList.get(0).getSt_att().equals("nothing")) {

                } else {
                    startActivity(intent1);
                }
            }
        });
        ctgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent1 = new Intent(PatientRecordsInfo.this, ShowHtmlActivity.class);
                intent1.putExtra("url", ctList.get(position).getWebviewerurl());
                // Same placeholder check as above, for the "CT" studies.
                if (position == 0 && ctList.get(0).getSt_att().equals("nothing")) {

                } else {
                    startActivity(intent1);
                }
            }
        });
        othergridView.setOnItemClickListener(this);
        back.setOnClickListener(this);
        bianji.setOnClickListener(this);

        // getStringExtra returns null for a missing extra, so ids would then be sent as a null
        // "id" parameter.
        Intent intent = getIntent();
        ids = intent.getStringExtra("id");
        useID = intent.getStringExtra("useId");
        name = intent.getStringExtra("name");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume reloads the record each time the activity returns to the front,
        // such as after coming back from the edit screen, so the grids show the current server
        // data.
        getPACS();
    }

    /**
     * 网络请求,获取就诊记录详情
     */
    private void getInfo() {
        FinalHttp fh = new FinalHttp();
        fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);

        AjaxParams params = new AjaxParams();
        // The token is read from preferences on every request, so a token stored by isRereshToken
        // is used by the next call.
        params.put("access_token", SharePreferenceUtil.getToken(this));

        params.put("id", ids);

        Log.i("Info", "就诊记录详情==id==" + ids);

        fh.get(urlconfig.HTTPTITLE + "record", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                ShowMyDialog.dismiss();
                Log.i("Info", "就诊记录详情==" + t);
                // 解析JSON
                Gson gson = new Gson();
                // Gson maps the response text onto PatientRecordsInfoTitle; each field below is
                // compared with "" and shown as "---" when empty.
                title = gson.fromJson(t.toString(), PatientRecordsInfoTitle.class);

                if (title.getHRdate().equals("")) {
                    text_data.setText("---");
                } else {
                    text_data.setText(title.getHRdate());
                }

                if (title.getHRhospname().equals("")) {
                    text_hospital.setText("---");
                } else {
                    text_hospital.setText(title.getHRhospname());
                }

                if (title.getHRnumber().equals("")) {
                    card.setText("---");
                } else {
                    card.setText(title.getHRnumber());
                }

                if (title.getHRdepname().equals("")) {
                    text_keshi.setText("---");
                } else {
                    text_keshi.setText(title.getHRdepname());
                }

                if (title.getHRcontent().equals("")) {
                    miaoshu.setText("---");
                } else {
                    miaoshu.setText(title.getHRcontent());
                }
                if (title.getHRresult().equals("")) {
                    yijian.setText("---");
                } else {
                    yijian.setText(title.getHRresult());
                }

                title.getStudyurl();

                //就诊记录
                recordsList = showPhotoGridView(title.getHRreportcard());
                recordsAdapter.notifyDataSetChanged(recordsList);

                //处方
                chufangList = showPhotoGridView(title.getHRprescriptions());
                chufangAdapter.notifyDataSetChanged(chufangList);

                //其他
                otherList = showPhotoGridView(title.getHRother());
                otherAdapter.notifyDataSetChanged(otherList);

            }

            @Override
            public void onStart() {
                ShowMyDialog.show("正在加载请稍后", PatientRecordsInfo.this);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if(strMsg!=null) {
                    if(strMsg.equals("unknownHostException：can't resolve host")){
                        Toast.makeText(PatientRecordsInfo.this,"数据请求失败",Toast.LENGTH_SHORT).show();
                    }
                    Log.i("Info", "就诊记录详情" + strMsg);
                    ShowMyDialog.dismiss();
                    // The failure message is split on ":" and its second field is read as the
                    // status, e.g. "x:401" gives s[1] = "401" and a token refresh; any message
                    // without a colon only shows the toast.
                    String[] s=strMsg.split(":");
                    if(s.length>=2){
                        if(s[1].equals("401")){
                            isRereshToken();

                        }else{
                            Toast.makeText(PatientRecordsInfo.this,"数据请求失败",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(PatientRecordsInfo.this,"数据请求失败",Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });
    }

    /**
     * PACS数据
     */
    private void getPACS() {
        FinalHttp fh = new FinalHttp();
        fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
        AjaxParams params = new AjaxParams();
        params.put("access_token", SharePreferenceUtil.getToken(this));
        params.put("id", ids);

        Log.i("Info", "就诊记录详情==id==" + ids);

        fh.get(urlconfig.HTTPTITLE + "record/indexv1", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Log.i("Info", "就诊记录详情==" + t);
                Gson gson = new Gson();
                pacsTitle = new PatientRecordsPACSInfoTitle();
                pacsTitle = gson.fromJson(t.toString(), PatientRecordsPACSInfoTitle.class);

                if (pacsTitle.getHRdate().equals("")) {
                    text_data.setText("---");
                } else {
                    text_data.setText(pacsTitle.getHRdate());
                }
                if (pacsTitle.getHRhospname().equals("")) {
                    text_hospital.setText("---");
                } else if(pacsTitle.getHRhospname().length()>15){
                    text_hospital.setText(pacsTitle.getHRhospname().subSequence(0,15)+"...");
                } else {
                    text_hospital.setText(pacsTitle.getHRhospname());
                }
                if (pacsTitle.getHRnumber().equals("")) {
                    card.setText("---");
                } else {
                    card.setText(pacsTitle.getHRnumber());
                }

                if (pacsTitle.getHRdepname().equals("")) {
                    text_keshi.setText("---");
                } else if(pacsTitle.getHRdepname().length()>15){
                    text_keshi.setText(pacsTitle.getHRdepname().substring(0,15)+"...");
                } else {
                    text_keshi.setText(pacsTitle.getHRdepname());
                }

                // Unlike the other fields, empty content and result show "暂无数据" instead of "---".
                if (pacsTitle.getHRcontent().equals("")) {
                    miaoshu.setText("暂无数据");
                } else {
                    miaoshu.setText(pacsTitle.getHRcontent());
                }
                if (pacsTitle.getHRresult().equals("")) {
                    yijian.setText("暂无数据");
                } else {
                    yijian.setText(pacsTitle.getHRresult());
                }
                infoList=new ArrayList<PACSInfo>();
                infoList=pacsTitle.getStudys();

                //就诊记录
                recordsList = showPhotoGridView(pacsTitle.getHRreportcard());
                recordsAdapter.notifyDataSetChanged(recordsList);

                // Fresh lists on every load keep a reload from appending to the studies of an
                // earlier load; the adapters are notified with the new lists in the loop below.
                ctList=new ArrayList<PACSInfo>();
                nmrList=new ArrayList<PACSInfo>();
                xguangList=new ArrayList<PACSInfo>();
                // Each study goes to a list by its St_att code, and codes other than "CT", "MR"
                // and "OT" are dropped. For example, studies coded [CT, MR, CT] give ctList two
                // entries, nmrList one, and leave xguangList empty, so it gets the placeholder
                // below.
                for(int i=0;i<infoList.size();i++){
                    if(infoList.get(i).getSt_att().equals("CT")){
                        ctList.add(infoList.get(i));
                        ctAdapter.notifyDataSetChanged(ctList);
                    }else if(infoList.get(i).getSt_att().equals("MR")){
                        nmrList.add(infoList.get(i));
                        nmrAdapter.notifyDataSetChanged(nmrList);
                    }else if(infoList.get(i).getSt_att().equals("OT")){
                        xguangList.add(infoList.get(i));
                        xAdapter.notifyDataSetChanged(xguangList);
                    }


                }
                // An empty list gets one PACSInfo marked St_att "nothing" so the grid shows a
                // single tile; the click listeners in initView recognise that marker at position 0
                // and ignore the tap.
                if(ctList.size()==0 || ctList.get(0)==null){
                    PACSInfo info=new PACSInfo();
                    info.setSt_att("nothing");
                    info.setImageurl("2130837536");
                    ctList.add(info);
                    ctAdapter.notifyDataSetChanged(ctList);
                }
                if(nmrList.size()==0 || nmrList.get(0)==null){
                    PACSInfo info=new PACSInfo();
                    info.setSt_att("nothing");
                    info.setImageurl("2130837536");
                    nmrList.add(info);
                    nmrAdapter.notifyDataSetChanged(nmrList);
                }
                if(xguangList.size()==0 || xguangList.get(0)==null){
                    PACSInfo info=new PACSInfo();
                    info.setSt_att("nothing");
                    info.setImageurl("2130837536");
                    xguangList.add(info);
                    xAdapter.notifyDataSetChanged(xguangList);
                }


                //处方
                chufangList = showPhotoGridView(pacsTitle.getHRprescriptions());
                chufangAdapter.notifyDataSetChanged(chufangList);

                //其他
                otherList = showPhotoGridView(pacsTitle.getHRother());
                otherAdapter.notifyDataSetChanged(otherList);

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // Same status parsing as in getInfo: a second field of "401" refreshes the token,
                // and anything else shows the network toast.
                if(strMsg != null) {
                    Log.i("Info", "就诊记录详情" + strMsg);
                    String[] s=strMsg.split(":");
                    if(s.length>=2){
                        if(s[1].equals("401")){
                            isRereshToken();

                        }else{
                            Toast.makeText(PatientRecordsInfo.this,"网络连接失败，请稍后再试",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(PatientRecordsInfo.this,"网络连接失败，请稍后再试",Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });
    }

    /**
     * The back icon closes this screen, and the title's right text opens PatientRecordsActivity to
     * edit this record.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.patientrecordsinfo_title_righttext://编辑跳转到添加页面
                // A static field of PatientRecordsActivity is set to true before that activity is
                // started.
                PatientRecordsActivity.isBack = true;
                intent = new Intent(this, PatientRecordsActivity.class);
                bundle = new Bundle();
                intent.putExtra("useId", useID);
                intent.putExtra("name", name);
                // The record goes over as the Serializable extra "jilu", together with the "add",
                // "where", "useId" and "name" extras, so the edit screen gets the data last loaded
                // by getPACS.
                bundle.putSerializable("jilu", pacsTitle);
                intent.putExtra("add", 10);
                intent.putExtra("where", "2");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 处理照片信息
     * @param listurl
     * @return
     */
    private ArrayList<PhotoBean> showPhotoGridView(ArrayList<String> listurl) {
        ArrayList<PhotoBean> midList = new ArrayList<PhotoBean>();
        //判断是否有数据
        if (listurl.size() != 0) {
            if (listurl.get(0) == null || listurl.get(0).equals("")) {
                PhotoBean photoBean = new PhotoBean();
                photoBean.setPhotoid(R.drawable.defaultphoto);
                photoBean.setIndex(0);
                photoBean.setUrl("null");
                midList.add(photoBean);
            }

            for (int i = 0; i < listurl.size(); i++) {
                if (listurl.get(i) != null && !listurl.get(i).equals("")) {
                    PhotoBean bean = new PhotoBean();
                    bean.setIndex(2);

                    bean.setHttpurl(listurl.get(i));

                    midList.add(bean);
                }
            }
            return midList;
        } else {

            PhotoBean photoBean = new PhotoBean();
            photoBean.setPhotoid(R.drawable.defaultphoto);
            photoBean.setIndex(0);
            photoBean.setUrl("null");
            midList.add(photoBean);
            return midList;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        ArrayList<PhotoBean> list = new ArrayList<PhotoBean>();
        // deliveryList fills list in place, chosen by the tapped grid's view id.
        deliveryList(parent.getId(), list);

        intent = new Intent();
        intent.setClass(PatientRecordsInfo.this, ImagePagerActivity.class);
        intent.putExtra("id", ids);
        intent.putExtra("useId", useID);
        intent.putExtra("tag", "nopacs");
        intent.putExtra("where", "2");
        // The photo list passed alongside has the placeholders removed, so the grid position is
        // shifted back by their number (a placeholder itself gives -1, which the pager opens at 0).
        intent.putExtra("index", position - (parent.getCount() - list.size()));
        intent.putExtra("photoList", list);
        //没有图片时不跳转
        if (position == 0 && list.size() == 0) {

        } else {
            startActivity(intent);
        }
    }

    /**
     * Copies the entries of the tapped grid's backing list whose index is not 0, which leaves out
     * the placeholders; an unknown grid id leaves list empty.
     */
    private void deliveryList(int id, ArrayList<PhotoBean> list) {
        switch (id) {
            case R.id.patientrecords_gridView:
                for (int i = 0; i < recordsList.size(); i++) {
                    if (recordsList.get(i).getIndex() != 0) {
                        list.add(recordsList.get(i));
                    }
                }
                break;

            case R.id.patientrecords_chufanggridView:
                for (int i = 0; i < chufangList.size(); i++) {
                    if (chufangList.get(i).getIndex() != 0) {
                        list.add(chufangList.get(i));
                    }
                }
                break;

            case R.id.patientrecords_othergridView:
                for (int i = 0; i < otherList.size(); i++) {
                    if (otherList.get(i).getIndex() != 0) {
                        list.add(otherList.get(i));
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 验证更新token
     */
    public void isRereshToken() {
        String refreshToken = SharePreferenceUtil.getRefreshToken(this);
        // A refresh token that is stored as the text "null" or is empty counts as missing; then no
        // request is sent and no message is shown.
        if(!refreshToken.equals("null") && !refreshToken.equals("")){
            String url = urlconfig.HTTPTITLE + "refresh/token";

            FinalHttp fh = new FinalHttp();
            fh= SSLSocketFactoryUtil.getNewFinalHttp(fh);

            //设置params
            AjaxParams params=new AjaxParams();
            params.put("refresh_token", refreshToken);

            fh.post(url,params, new AjaxCallBack<Object>() {

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    Log.i("Info","获取刷新token成功");
                    Gson gson = new Gson();
                    RefreshTokenBean refresh = new RefreshTokenBean();
                    refresh=gson.fromJson(t.toString(), RefreshTokenBean.class);
                    // shareUtil is set in initView; when it is null, a new SharePreferenceUtil for
                    // this activity stores the token instead.
                    if(shareUtil==null){
                        SharePreferenceUtil shareUtils=new SharePreferenceUtil(PatientRecordsInfo.this);
                        String nToken = refresh.getAccess_toke();
                        shareUtils.setToken(nToken);

                    }else{
                        String nToken = refresh.getAccess_toke();
                        shareUtil.setToken(nToken);
                    }
                    // After a successful refresh the record is reloaded through getPACS, as on resume.
                    getPACS();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    if(strMsg != null) {

                        String[] s=strMsg.split(":");
                        // Same split as the 401 checks: "a:422" opens LoginActivity.
                        if(s.length>=2){
                            if(s[1].equals("422")){
                                Intent intent=new Intent();
                                intent.setClass(PatientRecordsInfo.this,LoginActivity.class);
                                startActivity(intent);
                            }else{
                                Toast.makeText(PatientRecordsInfo.this,"网络连接失败，请稍后再试",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(PatientRecordsInfo.this,"网络连接失败，请稍后再试",Toast.LENGTH_SHORT).show();
                        }


                    }
                }
            });
        }
    }
}

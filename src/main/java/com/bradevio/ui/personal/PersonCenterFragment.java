/*
 * Shows the personal-center tab: a header with the nickname or mobile and the avatar, plus menu
 * rows that open other screens. Login state comes from SharePreferenceUtil. onCreate first copies
 * any values left in RegistActivity's static fields into preferences. Each onResume reads them
 * back into fields, checks the stored token with a profile request, and redraws through initView
 * using the root view kept from onCreateView. Row clicks go through onClick, which sends
 * logged-out users to LoginActivity for most rows and hands the case row to the host's
 * onCaseListener.
 */
package com.bradevio.ui.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradevio.config.urlconfig;
import com.bradevio.R;
import com.bradevio.conn.HttpPath;
import com.bradevio.ui.BaseFragment;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.RegistActivity;
import com.bradevio.ui.bean.RefreshTokenBean;
import com.bradevio.ui.bean.UserBean;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.util.image.AsyncImageLoader;
import com.bradevio.view.RoundImageView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**************************************************************
 * @brief 个人中心
 **************************************************************/
@SuppressLint("NewApi") public class PersonCenterFragment extends BaseFragment implements View.OnClickListener {

    private RoundImageView avatarImage;
    private TextView numberText;
    private AsyncImageLoader imageLoader;
    /**
     * Copies of the stored login values, refreshed on every onResume and read by initView and
     * onClick.
     */
    private String avater;
    private String token;
    private String moblie;
    private String nickName;
    private String refreshToken;

    private RelativeLayout oderLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout caseLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout followLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout opinionLayout;
    private RelativeLayout personDetileLayout;

    /**
     * Root view inflated in onCreateView, used by every initView call and by the 422 handler for
     * its context.
     */
    private View view;
    private UserBean user;

    /**
     * Host callback for the case row, and null until setListener is called.
     */
    private onCaseListener listener;
    /**
     * Extra key and value that LoginActivity receives when this tab sends the user to log in.
     */
    public static final String LOGINTYPE = "login_type";
    public static final String PERSON = "person";
    private SharePreferenceUtil share;

    public PersonCenterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static RegistActivity values are written only when they are non-empty, so an empty
        // value never overwrites a stored token, refresh token or avatar URL.
        super.onCreate(savedInstanceState);
        imageLoader = AsyncImageLoader.getInstance();
        share = new SharePreferenceUtil(getActivity());
        if (RegistActivity.tokenS != null && !RegistActivity.tokenS.equals("")) {
            share.setToken(RegistActivity.tokenS);
        }
        if (RegistActivity.refretokens != null && !RegistActivity.refretokens.equals("")) {
            share.setRefreshToken(RegistActivity.refretokens);
        }
        if (RegistActivity.urls != null && !RegistActivity.urls.equals("")) {
            share.setAvateUrl(RegistActivity.urls);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PersonCenterFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PersonCenterFragment");
        new SharePreferenceUtil(getActivity());
        SharePreferenceUtil.getToken(getActivity());
        // All five fields are read fresh on each resume, so a login or logout done on another
        // screen shows up when the tab returns.
        token = SharePreferenceUtil.getToken(getActivity());
        avater = SharePreferenceUtil.getAvater(getActivity());
        moblie = SharePreferenceUtil.getMoble(getActivity());
        refreshToken = SharePreferenceUtil.getRefreshToken(getActivity());
        nickName = SharePreferenceUtil.getNickName(getActivity());
        // Declared final so the failure callback can reuse the same client for the refresh
        // request.
        final FinalHttp http = new FinalHttp();
        final AjaxParams params = new AjaxParams();
        params.put("access_token", token);
        // This profile request only checks whether the token is still valid. Success does nothing;
        // a 401 renews the token and the renewed one is stored.
        http.get(HttpPath.getPersonDetail(), params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // Only a failure message that contains "401" starts a refresh; any other failure
                // is left alone.
                if (strMsg != null && !strMsg.equals("") && strMsg.contains("401")) {
                    AjaxParams params = new AjaxParams();
                    // With no stored refresh token the refresh request is still posted, just
                    // without a refresh_token parameter.
                    if (refreshToken == null || refreshToken.equals("")) {
                    } else {
                        params.put("refresh_token", refreshToken);
                    }
                    http.post(urlconfig.HTTPTITLE + "refresh/token", params, new AjaxCallBack<Object>() {
                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            // The response body is parsed as JSON, and only the new access token
                            // is saved. The token field itself keeps its old value until the next
                            // onResume reads preferences again.
                            RefreshTokenBean refresh = new Gson().fromJson(t.toString(), RefreshTokenBean.class);
                            share.setToken(refresh.getAccess_toke());
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            if (strMsg != null && !strMsg.equals("")) {
                                // A 422 from the refresh call clears preferences, also when the
                                // user has left the screen (the view keeps its context). The view
                                // is not redrawn here, so the logged-out state shows at the next
                                // initView.
                                if (strMsg != null && !strMsg.equals("") && strMsg.contains("422")) {
                                    SharePreferenceUtil.remove(view.getContext());
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
            }
        });
        // Runs right after the request is started, without waiting for it, so it draws from the
        // values just read.
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_person_center, container, false);
        // This first call runs before onResume has loaded the token, so the header starts as the
        // login prompt and is drawn again on resume.
        initView();
        return view;
    }

    /**************************************************************
     * @brief 初始化界面
     **************************************************************/
    private void initView() {
        // Looks up and wires every row on each call, so it can safely run again from onResume on
        // the same view.
        personDetileLayout = (RelativeLayout) view.findViewById(R.id.layout_head);
        personDetileLayout.setOnClickListener(this);
        numberText = (TextView) view.findViewById(R.id.tel_number_text);
        numberText.setOnClickListener(this);

        avatarImage = (RoundImageView) view.findViewById(R.id.person_avatarView);
        avatarImage.setOnClickListener(this);
        oderLayout = (RelativeLayout) view.findViewById(R.id.person_oder_bar);
        oderLayout.setOnClickListener(this);

        messageLayout = (RelativeLayout) view.findViewById(R.id.person_message_bar);
        messageLayout.setOnClickListener(this);

        caseLayout = (RelativeLayout) view.findViewById(R.id.person_case_bar);
        caseLayout.setOnClickListener(this);

        settingLayout = (RelativeLayout) view.findViewById(R.id.person_stting_bar);
        settingLayout.setOnClickListener(this);

        followLayout = (RelativeLayout) view.findViewById(R.id.person_follow_bar);
        followLayout.setOnClickListener(this);
        helpLayout = (RelativeLayout) view.findViewById(R.id.person_help_bar);
        helpLayout.setOnClickListener(this);

        opinionLayout = (RelativeLayout) view.findViewById(R.id.person_opinion_bar);
        opinionLayout.setOnClickListener(this);
        settingLayout = (RelativeLayout) view.findViewById(R.id.person_stting_bar);
        settingLayout.setOnClickListener(this);

        // A token that is null, empty or the text "null" counts as logged out and shows the "点击登录"
        // prompt with the default avatar.
        if (token == null || token.equals("") || token.equals("null")) {
            numberText.setText("点击登录");
            avatarImage.setImageResource(R.drawable.img_touxiangbg);
        } else {
            // The nickname wins unless it is null, empty or the text "null"; in those cases the
            // mobile number is shown instead.
            if (nickName != null && !nickName.equals("null") && !nickName.equals("")) {
                numberText.setText(nickName);
            } else {
                numberText.setText(moblie);
            }
            // A value containing "http" is fetched by the async loader with a placeholder.
            // Anything else is treated as a local file path, such as the cropped file
            // PersonDetileActivity saves after an upload.
            if (avater.contains("http")) {
                imageLoader.setmageView(avater, avatarImage, R.drawable.img_touxiangbg);
            } else {
                Bitmap personbitmap = BitmapFactory.decodeFile(avater);
                avatarImage.setImageBitmap(personbitmap);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Rows that need an account open LoginActivity, tagged LOGINTYPE=PERSON, when token is
        // null or the text "null"; otherwise they open their own screen.
        Intent itt;
        switch (view.getId()) {
        case R.id.person_message_bar:
            if (token == null || token.equals("null")) {
                itt = new Intent(getActivity(), LoginActivity.class);
                itt.putExtra(LOGINTYPE, PERSON);
                getActivity().startActivity(itt);
            } else {
                itt = new Intent(getActivity(), MessageActivity.class);
                getActivity().startActivity(itt);
            }

            break;
        case R.id.person_oder_bar:
            if (token == null || token.equals("null")) {
                itt = new Intent(getActivity(), LoginActivity.class);
                itt.putExtra(LOGINTYPE, PERSON);
                getActivity().startActivity(itt);
            } else {
                itt = new Intent(getActivity(), OrderTabActivity.class);
                getActivity().startActivity(itt);
            }
            break;
        case R.id.person_follow_bar:
            if (token == null || token.equals("null")) {
                itt = new Intent(getActivity(), LoginActivity.class);
                itt.putExtra(LOGINTYPE, PERSON);
                getActivity().startActivity(itt);
            } else {
                itt = new Intent(getActivity(), FollowAactivity.class);
                getActivity().startActivity(itt);
            }
            break;
        // Settings, opinion and help open without the login check.
        case R.id.person_stting_bar:
            itt = new Intent(getActivity(), SettingActivity.class);
            getActivity().startActivity(itt);
            break;
        case R.id.person_opinion_bar:
            itt = new Intent(getActivity(), OpinoinActivity.class);
            itt.putExtra("user", user);
            getActivity().startActivity(itt);
            break;
        case R.id.person_help_bar:
            itt = new Intent(getActivity(), HelpCenterActivity.class);
            getActivity().startActivity(itt);
            break;
        case R.id.person_case_bar:
            if (token == null || token.equals("null")) {
                itt = new Intent(getActivity(), LoginActivity.class);
                itt.putExtra(LOGINTYPE, PERSON);
                getActivity().startActivity(itt);
            } else {
                // When logged in, the case row only notifies the host; with no listener set, the
                // click does nothing.
                if (listener != null) {
                    listener.onClick(true);
                }
            }
            break;
        case R.id.tel_number_text:
            if (token == null || token.equals("null")) {
                itt = new Intent(getActivity(), LoginActivity.class);
                itt.putExtra(LOGINTYPE, PERSON);
                getActivity().startActivity(itt);
            } else {
                itt = new Intent(getActivity(), PersonnalDetailActivity.class);
                getActivity().startActivity(itt);
            }
            break;
        // The avatar and the name text both lead to the same detail screen, or to login.
        case R.id.person_avatarView:
            if (token == null || token.equals("null")) {
                itt = new Intent(getActivity(), LoginActivity.class);
                itt.putExtra(LOGINTYPE, PERSON);
                getActivity().startActivity(itt);
            } else {
                itt = new Intent(getActivity(), PersonnalDetailActivity.class);
                getActivity().startActivity(itt);
            }
            break;
        }
    }

    /**
     * Stores the callback that the case row uses in onClick.
     */
    public void setListener(onCaseListener listener) {
        this.listener = listener;
    }

    /**
     * The boolean that onClick returns is ignored by this fragment.
     */
    public interface onCaseListener {
        public boolean onClick(Boolean isbool);
    }
}

/*
 * Offers a login screen where the WeChat view starts a third-party sign-in, and the returned uid,
 * name and avatar are sent to the app server. On a successful response the server's user info and
 * token are written to Preferences. If the server's action is "register" the register screen opens
 * and this screen stays open; otherwise it finishes with RESULT_OK. Cancel and back finish with
 * RESULT_CANCELED. onActivityResult first offers each result to the QQ and Weibo helpers, which
 * claim it by returning true.
 */
package com.dalvator.dalvator.ui.phone.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.dalvator.dalvator.Preferences;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.model.requestResult.SocialLoginResult;
import com.dalvator.dalvator.network.SNSApi;
import com.dalvator.dalvator.network.ServerApi;
import com.dalvator.dalvator.network.qq.QQApi;
import com.dalvator.dalvator.network.wechat.WXApi;
import com.dalvator.dalvator.network.weibo.WeiboApi;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.UIBaseFragment;
import com.dalvator.dalvator.util.Utility;

public class ActivityLogin extends UIBaseActivity {
    private static final String TAG = "ActivityLogin";
    private ImageView mLoginLogo;
    private ImageView mLoginCancel;
    private View mLoginWechat;
	/**
	 * Social-platform codes sent to the server as socialType.
	 */
	private static final int LOGIN_TYPE_WECHAT = 1;
	private static final int LOGIN_TYPE_QQ = 2;
	private static final int LOGIN_TYPE_WEIBO = 3;
	private static final int LOGIN_TYPE_XIAOMI = 4;

	public static void start(Activity activity,int requestCode) {
        if(activity != null){
            Intent it = new Intent(activity, ActivityLogin.class);
            activity.startActivityForResult(it, requestCode);
        }
    }
    /**
     * The fragment starts the activity itself, so the result goes to the fragment.
     */
    public static void start(UIBaseFragment fragment,int requestCode) {
        if(fragment != null){
            Intent it = new Intent(fragment.getContext(), ActivityLogin.class);
            fragment.startActivityForResult(it, requestCode);
        }
    }
    
    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        bind();
    }
    private void initView() {
    	mLoginLogo = (ImageView)findViewById(R.id.login_logo);
    	mLoginCancel = (ImageView)findViewById(R.id.login_cancel);
    	mLoginWechat = findViewById(R.id.login_wechat);
    }
    private void bind() {
    	mLoginLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
    	
    	mLoginCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		});
    	
    	mLoginWechat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is registered before loginWithWX so the user-info callback has a
				// target; it forwards uid, name and avatar with type 1.
				WXApi.setListener(new SNSApi.UserInfoListener() {
					
					@Override
					public void onGetUserInfo(String uid, String username, String userAvatar) {
						doSocialLogin(uid, LOGIN_TYPE_WECHAT, username, userAvatar);
					}
				});
				WXApi.loginWithWX();
			}
		});
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// QQ and Weibo helpers see the result first; a true return means they handled it and
		// nothing else runs.
		if (QQApi.onActivityResult(requestCode, resultCode, data)){
			return;
		}
		if (WeiboApi.onActivityResult(requestCode, resultCode, data)){
			return;
		}
		// A result with request code 1017 finishes this screen as a successful login.
		if (requestCode == 1017) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
    }

	/**
	 * Parses the JSON response into SocialLoginResult and copies each profile field and the token
	 * into Preferences; the numeric ski type, level and preference are stored as strings via
	 * String.valueOf.
	 */
	private void doSocialLogin(final String socialId, final int socialType, final String name, String avatar) {
		ServerApi.setDoSocialIdLoginSetBaseUserInfo(socialId, socialType, name, avatar, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				SocialLoginResult socialLoginResult = JSON.parseObject(response, SocialLoginResult.class);
				Preferences.getPreferences(mActivity).setSkiUserId(socialLoginResult.getRecord().getUserinfo().getUid());
				Preferences.getPreferences(mActivity).setSkiUserName(socialLoginResult.getRecord().getUserinfo().getName());
				Preferences.getPreferences(mActivity).setSkiUserImage(socialLoginResult.getRecord().getUserinfo().getAvatar());
				Preferences.getPreferences(mActivity).setSkiUserBackground(socialLoginResult.getRecord().getUserinfo().getBackground());
				Preferences.getPreferences(mActivity).setSkiUserToken(socialLoginResult.getRecord().getUser().getToken());
				Preferences.getPreferences(mActivity).setSkiUserIntro(socialLoginResult.getRecord().getUserinfo().getIntro());
				Preferences.getPreferences(mActivity).setSkiUserLocation(socialLoginResult.getRecord().getUserinfo().getLocation());
				Preferences.getPreferences(mActivity).setSkiUserStyle(String.valueOf(socialLoginResult.getRecord().getUserinfo().getSkitype()));
				Preferences.getPreferences(mActivity).setSkiUserLevel(String.valueOf(socialLoginResult.getRecord().getUserinfo().getSkilevel()));
				Preferences.getPreferences(mActivity).setSkiUserPreference(String.valueOf(socialLoginResult.getRecord().getUserinfo().getSkipreference()));
				// The action is compared case-insensitively; on "register" no result is set, so
				// this screen waits behind the register screen.
				if(socialLoginResult.getRecord().getAction().equalsIgnoreCase("register")){
					ActivityRegister.start(mActivity);
				}else {
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a failed request only a toast appears and the screen stays open, so the user
				// can try again.
				Utility.showToast(mActivity,"登录失败！",Toast.LENGTH_LONG);
			}
		});
	}

	@Override
    public void onBackPressed() {
		// The result must be set before super.onBackPressed, which finishes the activity.
		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
        super.onBackPressed();
    }
}

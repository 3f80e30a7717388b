/*
 * Collects three ski settings (board type, skill level and preference) from radio groups and saves
 * them to the user's server profile. Each group's listener turns the checked button into a numeric
 * code held in a field, with -1 meaning nothing chosen. The go button sends the request only once
 * all three codes are above zero. On success, the returned profile is copied into Preferences and
 * the screen finishes with RESULT_OK for the caller that started it with request code 1017.
 */
package com.dalvator.dalvator.ui.phone.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.dalvator.dalvator.Preferences;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.model.requestResult.EditUserResult;
import com.dalvator.dalvator.network.ServerApi;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.UIBaseFragment;
import com.dalvator.dalvator.util.Utility;

public class ActivityRegister extends UIBaseActivity {

	private static final String TAG = "ActivityRegister";
	/**
	 * Bundle keys under which the three selection codes survive the activity being recreated.
	 */
	public static final String SKI_STYLE = "SKI_STYLE";
	public static final String SKI_LEVEL = "SKI_LEVEL";
	public static final String SKI_PREF = "SKI_PREF";

	//滑雪板类型
	private RadioGroup mBoardStyle;
	//滑雪技术水平
	private RadioGroup mLevel;
	//滑雪偏好
	private RadioGroup mPreference;
	//进入app
	private ImageButton mGoButton;

	/**
	 * -1 means no choice yet; the go button treats any value of zero or below as unset.
	 */
	private int mSkiStyle = -1;
	private int mSkiLevel = -1;
	private int mSkiPreference = -1;

	/**
	 * Both start overloads use request code 1017, so the caller's onActivityResult can tell that
	 * this screen completed.
	 */
	public static void start(Activity activity){
		if(activity != null){
			Intent it = new Intent(activity, ActivityRegister.class);
			activity.startActivityForResult(it, 1017);
		}
	}

	public static void start(UIBaseFragment fragment){
		if(fragment != null){
			Intent it = new Intent(fragment.getContext(), ActivityRegister.class);
			fragment.startActivityForResult(it, 1017);
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// All three keys are always written together, so a restore finds every one of them.
		if(outState != null){
			outState.putInt(SKI_STYLE, mSkiStyle);
			outState.putInt(SKI_LEVEL, mSkiLevel);
			outState.putInt(SKI_PREF, mSkiPreference);
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState != null){
			// getInt without a default yields 0 for a missing key, which the go button also
			// rejects, since it requires values above zero.
			mSkiStyle = savedInstanceState.getInt(SKI_STYLE);
			mSkiLevel = savedInstanceState.getInt(SKI_LEVEL);
			mSkiPreference = savedInstanceState.getInt(SKI_PREF);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		bind();
	}

	private void initView(){
		mBoardStyle = (RadioGroup)findViewById(R.id.board_style);
		mLevel = (RadioGroup)findViewById(R.id.level);
		mPreference = (RadioGroup)findViewById(R.id.preference);
		mGoButton = (ImageButton)findViewById(R.id.action_go);
	}

	/**
	 * Codes come from the checked view id rather than the button's position, so reordering buttons
	 * in the layout does not change them; an unknown id resets the code to -1.
	 */
	private void bind(){
		mBoardStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					case R.id.single_board://单板
						// Board codes: 1 for a single board, 2 for a double board.
						mSkiStyle = 1;
						break;
					case R.id.double_board://双板
						mSkiStyle = 2;
						break;
					default:
						mSkiStyle = -1;
						break;
				}
			}
		});

		mLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					// Level codes run from 1 (fresh) to 5 (expert) in the order of the cases.
					case R.id.level_fresh:
						mSkiLevel = 1;
						break;
					case R.id.level_junior:
						mSkiLevel = 2;
						break;
					case R.id.level_medium:
						mSkiLevel = 3;
						break;
					case R.id.level_senior:
						mSkiLevel = 4;
						break;
					case R.id.level_expert:
						mSkiLevel = 5;
						break;
					default:
						mSkiLevel = -1;
						break;
				}
			}
		});

		mPreference.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					// Preference codes: 1 on road, 2 park, 3 off road.
					case R.id.on_road:
						mSkiPreference = 1;
						break;
					case R.id.park:
						mSkiPreference = 2;
						break;
					case R.id.off_road:
						mSkiPreference = 3;
						break;
					default:
						mSkiPreference = -1;
						break;
				}
			}
		});

		mGoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, style 2, level 3 and no preference (-1) fails this check and only
				// shows the toast.
				if(mSkiStyle > 0 && mSkiLevel > 0 && mSkiPreference > 0){
					doEditUserInfo(mSkiStyle, mSkiLevel, mSkiPreference);
				}else{
					Utility.showToast(mActivity, "请选择合适的个人设置", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Not calling super keeps the back key from closing the screen, so it can only be left through
	 * a successful save.
	 */
	@Override
	public void onBackPressed() {
		//do nothing
	}

	/**
	 * 保存用户数据
	 */
	private void doEditUserInfo(int skitype, int skilevel, int skipreference){
		// Without a stored token no request is made and the user gets no message.
		String token = Preferences.getPreferences(mActivity).getSkiUserToken();
		if(token != null){
			// Only the three ski codes are filled in; the five arguments before them are null.
			ServerApi.doEditUserInfo(token, null, null, null, null, null,skitype, skilevel, skipreference, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Every userinfo field is copied into Preferences; the three ski codes are
					// stored as strings, so level 3 becomes "3".
					EditUserResult editUserResult = JSON.parseObject(response, EditUserResult.class);
					Preferences.getPreferences(mActivity).setSkiUserId(editUserResult.getRecord().getUserinfo().getUid());
					Preferences.getPreferences(mActivity).setSkiUserName(editUserResult.getRecord().getUserinfo().getName());
					Preferences.getPreferences(mActivity).setSkiUserImage(editUserResult.getRecord().getUserinfo().getAvatar());
					Preferences.getPreferences(mActivity).setSkiUserBackground(editUserResult.getRecord().getUserinfo().getBackground());
					Preferences.getPreferences(mActivity).setSkiUserIntro(editUserResult.getRecord().getUserinfo().getIntro());
					Preferences.getPreferences(mActivity).setSkiUserLocation(editUserResult.getRecord().getUserinfo().getLocation());
					Preferences.getPreferences(mActivity).setSkiUserStyle(String.valueOf(editUserResult.getRecord().getUserinfo().getSkitype()));
					Preferences.getPreferences(mActivity).setSkiUserLevel(String.valueOf(editUserResult.getRecord().getUserinfo().getSkilevel()));
					Preferences.getPreferences(mActivity).setSkiUserPreference(String.valueOf(editUserResult.getRecord().getUserinfo().getSkipreference()));
					// The screen closes only after the profile has been stored locally.
					finishAndDone();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Utility.showToast(mActivity, "出错了", Toast.LENGTH_SHORT);
				}
			});
		}
	}

	/**
	 * Returns RESULT_OK with an empty intent; the caller receives no data, only the signal that
	 * registration finished.
	 */
	private void finishAndDone(){
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}

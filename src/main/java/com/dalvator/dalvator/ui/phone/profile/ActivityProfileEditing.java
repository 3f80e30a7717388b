/*
 * Shows the signed-in user's stored profile and sends each edit to the server one field at a time.
 * bindView fills the views from Preferences and wires each row to an editor activity launched with
 * its own request code. onActivityResult routes each returned value to ServerApi.doEditUserInfo.
 * On success, parseJsonAndSave overwrites Preferences with the server's copy and bindView repaints
 * from it. Preferences is the shared state between these steps, and mUpdate records whether any
 * edit succeeded so the caller can be told to refresh when the screen closes.
 */
package com.dalvator.dalvator.ui.phone.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.bumptech.glide.Glide;
import com.dalvator.dalvator.Preferences;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.model.requestResult.EditUserResult;
import com.dalvator.dalvator.network.ServerApi;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.UIBaseFragment;
import com.dalvator.dalvator.ui.phone.image.ActivityImageCrop;
import com.dalvator.dalvator.ui.phone.image.ActivityImagePicker;
import com.dalvator.dalvator.ui.view.RoundImageView;

import java.util.ArrayList;

public class ActivityProfileEditing extends UIBaseActivity {

    private static final String TAG = "ActivityProfileEditing";

    private RoundImageView mAvatar;
    private TextView mName;
    private View mNameView;
    private ImageView mBackground;
    private TextView mStyle;
    private View mStyleVIew;
    private TextView mLevel;
    private View mLevelView;
    private TextView mPreference;
    private View mPreferenceView;
    private TextView mLocation;
    private View mLocationView;
    private TextView mIntro;
    private View mIntroView;
    private View mLogout;
    private View mTopBack;
    private View mBackgroundChange;

    /**
     * Set only in the success callbacks of onActivityResult; onBackPressed reads it to choose
     * between RESULT_OK and RESULT_CANCELED, so the caller gets RESULT_OK if at least one edit
     * reached the server.
     */
    private boolean mUpdate = false;

    /**
     * Uses request code 1014 so the caller's onActivityResult can recognise this screen; a null
     * activity makes the call do nothing.
     */
    public static void start(Activity activity)  {
        if (activity != null) {
            Intent it = new Intent(activity, ActivityProfileEditing.class);
            activity.startActivityForResult(it, 1014);
        }
    }

    /**
     * Starting through the fragment, not its activity, delivers the result to the fragment's own
     * onActivityResult.
     */
    public static void start(UIBaseFragment fragment)  {
        if (fragment != null) {
            Intent it = new Intent(fragment.getActivity(), ActivityProfileEditing.class);
            fragment.startActivityForResult(it, 1014);
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_editing);

        // initView has to run first, because bindView dereferences every view field that initView
        // looks up.
        initView();
        bindView();
    }

    private void initView() {
        mTopBack = findViewById(R.id.top_back);
        mBackgroundChange = findViewById(R.id.profile_background_touch);
        mBackground = (ImageView) findViewById(R.id.profile_background);
        mAvatar = (RoundImageView) findViewById(R.id.profile_avatar);
        mName = (TextView) findViewById(R.id.profile_name);
        mNameView = findViewById(R.id.profile_name_view);
        mStyle = (TextView) findViewById(R.id.profile_style);
        mStyleVIew = findViewById(R.id.profile_style_view);
        mLevel = (TextView) findViewById(R.id.profile_level);
        mLevelView = findViewById(R.id.profile_level_view);
        mPreference = (TextView) findViewById(R.id.profile_preferernce);
        mPreferenceView = findViewById(R.id.profile_preferernce_view);
        mLocation = (TextView) findViewById(R.id.profile_location);
        mLocationView = findViewById(R.id.profile_location_view);
        mIntro = (TextView) findViewById(R.id.profile_intro);
        mIntroView = findViewById(R.id.profile_intro_view);
        mLogout = findViewById(R.id.profile_logout);
    }

    /**
     * Called once from onCreate and again after every successful edit. Each call re-reads all
     * fields from Preferences and replaces every click listener with an equivalent new one.
     */
    private void bindView() {
        mTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String name = Preferences.getPreferences(mActivity).getSkiUserName();
        String location = Preferences.getPreferences(mActivity).getSkiUserLocation();
        String intro = Preferences.getPreferences(mActivity).getSkiUserIntro();
        String avatar = Preferences.getPreferences(mActivity).getSkiUserImage();
        String background = Preferences.getPreferences(mActivity).getSkiUserBackground();

        Glide.with(mActivity).load(avatar).centerCrop().into(mAvatar);
        // When no background is stored (null or empty), the avatar URL is loaded into the header
        // too, so the header is never left without an image.
        if (background == null || background.length() == 0) {
            Glide.with(mActivity).load(avatar).centerCrop().into(mBackground);
        }
        else {
            Glide.with(mActivity).load(background).centerCrop().into(mBackground);
        }
        mName.setText(name);
        mIntro.setText(intro);
        mLocation.setText(location);

        // The stored values must be numeric strings. Integer.valueOf throws NumberFormatException
        // on anything else, and the lookups below throw ArrayIndexOutOfBoundsException outside
        // 0–2, 0–5 and 0–3.
        int boardType = Integer.valueOf(Preferences.getPreferences(mActivity).getSkiUserStyle());
        int boardLevel = Integer.valueOf(Preferences.getPreferences(mActivity).getSkiUserLevel());
        int boardPref = Integer.valueOf(Preferences.getPreferences(mActivity).getSkiUserPreference());
        // Each array is indexed directly by the stored value, and the pickers below only produce
        // values from 1 upward. Index 0 repeats a neighbouring label so a 0 still shows text. For
        // example, stored level "3" gives levelRes[3], the same label the level picker lists for
        // value "3".
        String [] typeRes = {"双板", "单板", "双板"};
        String [] levelRes = {"菜鸟", "菜鸟", "初级",  "中级", "高级", "专家"};
        String [] prefRes = {"雪道", "雪道", "公园", "野雪"};

        mStyle.setText(typeRes[boardType]);
        mLevel.setText(levelRes[boardLevel]);
        mPreference.setText(prefRes[boardPref]);

        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar changes use request 1010, and onActivityResult sends that pick through
                // the crop screen before anything is uploaded.
                ActivityImagePicker.start(mActivity, 1010, 1);
            }
        });
        mBackgroundChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Background changes use request 1009, and onActivityResult uploads that pick
                // directly, with no crop step.
                ActivityImagePicker.start(mActivity, 1009, 1);
            }
        });

        mNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read again at click time, not taken from the earlier local, so the
                // editor is prefilled with the latest saved value even after a rebind.
                String name = Preferences.getPreferences(mActivity).getSkiUserName();
                ActivityTextEditing.start(mActivity, 1003, "名字", name, "输入你的名字");
            }
        });

        mLocationView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String location = Preferences.getPreferences(mActivity).getSkiUserLocation();
                ActivityTextEditing.start(mActivity, 1004, "常在地", location, "你经常活动的地方");
            }
        });

        mIntroView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String intro = Preferences.getPreferences(mActivity).getSkiUserIntro();
                ActivityTextEditing.start(mActivity, 1005, "个性签名", intro, "输入你的个人简介");
            }
        });

        mStyleVIew.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // styleName and styleValue are parallel lists: the label at position i is returned
                // as the value at position i. The values must match the indexes of typeRes above,
                // or the label shown after saving differs from the one picked.
                ArrayList<String> styleName = new ArrayList<String>() {
                    {
                        add("单板");
                        add("双板");
                    }
                };
                ArrayList<String> styleValue = new ArrayList<String>() {
                    {
                        add("1");
                        add("2");
                    }
                };
                // The current value is passed as a string so the picker can compare it against
                // styleValue entries.
                String currentValue = String.valueOf(Preferences.getPreferences(mActivity).getSkiUserStyle());
                ActivityListValueEditing.start(mActivity, 1006, "板型", styleName, styleValue, currentValue);
            }
        });

        mLevelView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The level values 1–5 line up with levelRes indexes 1–5. Index 0 of levelRes is
                // never produced here.
                ArrayList<String> levelName = new ArrayList<String>() {
                    {
                        add("菜鸟");
                        add("初级");
                        add("中级");
                        add("高级");
                        add("专家");
                    }
                };
                ArrayList<String> levelValue = new ArrayList<String>() {
                    {
                        add("1");
                        add("2");
                        add("3");
                        add("4");
                        add("5");
                    }
                };
                String currentValue = String.valueOf(Preferences.getPreferences(mActivity).getSkiUserLevel());
                ActivityListValueEditing.start(mActivity, 1007, "水平", levelName, levelValue, currentValue);
            }
        });

        mPreferenceView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The preference values 1–3 line up with prefRes indexes 1–3.
                ArrayList<String> preferenceName = new ArrayList<String>() {
                    {
                        add("雪道");
                        add("公园");
                        add("野雪");
                    }
                };
                ArrayList<String> preferenceValue = new ArrayList<String>() {
                    {
                        add("1");
                        add("2");
                        add("3");
                    }
                };
                String currentValue = String.valueOf(Preferences.getPreferences(mActivity).getSkiUserPreference());
                ActivityListValueEditing.start(mActivity, 1008, "偏好", preferenceName, preferenceValue, currentValue);
            }
        });

        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Logging out sets the id to -1 and nulls the token and every profile field. It
                // then returns RESULT_OK directly, not through onBackPressed, so the caller
                // receives the same result code after a logout as after an edit.
                Preferences.getPreferences(mActivity).setSkiUserId(-1L);
                Preferences.getPreferences(mActivity).setSkiUserToken(null);
                Preferences.getPreferences(mActivity).setSkiUserName(null);
                Preferences.getPreferences(mActivity).setSkiUserImage(null);
                Preferences.getPreferences(mActivity).setSkiUserBackground(null);
                Preferences.getPreferences(mActivity).setSkiUserIntro(null);
                Preferences.getPreferences(mActivity).setSkiUserLocation(null);
                Preferences.getPreferences(mActivity).setSkiUserStyle(null);
                Preferences.getPreferences(mActivity).setSkiUserLevel(null);
                Preferences.getPreferences(mActivity).setSkiUserPreference(null);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Expects the response JSON to contain record.userinfo. Every profile field is replaced with
     * the server's copy, not only the edited one. The three numeric fields are stored through
     * String.valueOf so bindView can parse them back with Integer.valueOf.
     */
    private void parseJsonAndSave(String jsonString) {
        EditUserResult editUserResult = JSON.parseObject(jsonString, EditUserResult.class);
        Preferences.getPreferences(mActivity).setSkiUserId(editUserResult.getRecord().getUserinfo().getUid());
        Preferences.getPreferences(mActivity).setSkiUserName(editUserResult.getRecord().getUserinfo().getName());
        Preferences.getPreferences(mActivity).setSkiUserImage(editUserResult.getRecord().getUserinfo().getAvatar());
        Preferences.getPreferences(mActivity).setSkiUserBackground(editUserResult.getRecord().getUserinfo().getBackground());
        Preferences.getPreferences(mActivity).setSkiUserIntro(editUserResult.getRecord().getUserinfo().getIntro());
        Preferences.getPreferences(mActivity).setSkiUserLocation(editUserResult.getRecord().getUserinfo().getLocation());
        Preferences.getPreferences(mActivity).setSkiUserStyle(String.valueOf(editUserResult.getRecord().getUserinfo().getSkitype()));
        Preferences.getPreferences(mActivity).setSkiUserLevel(String.valueOf(editUserResult.getRecord().getUserinfo().getSkilevel()));
        Preferences.getPreferences(mActivity).setSkiUserPreference(String.valueOf(editUserResult.getRecord().getUserinfo().getSkipreference()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled. ActivityTextEditing returns RESULT_CANCELED when the text is
        // unchanged, so an untouched field sends no request. Each request code below sends exactly
        // one field.
        if (resultCode == RESULT_OK) {
            // A name must be non-empty; a blank name is dropped without contacting the server.
            if (requestCode == 1003) {
                String name = data.getStringExtra(ActivityTextEditing.EDITING_RESULT);
                String token = Preferences.getPreferences(mActivity).getSkiUserToken();
                if (name != null && name.length() > 0) {
                    // Only the edited field carries a value: the other string arguments are null
                    // and the three numeric ones are -1. On success the response is saved, the
                    // views are rebound, and mUpdate is set. The error listener is empty, so a
                    // failed request leaves Preferences, the views and mUpdate as they were.
                    ServerApi.doEditUserInfo(token, name, null, null,null, null, -1, -1, -1, new Response.Listener<String>() {
                        @Override public void onResponse(String response) {
                            parseJsonAndSave(response);
                            bindView();
                            mUpdate = true;
                        }
                    }, new Response.ErrorListener() {
                        @Override public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
            }
            if (requestCode == 1005) {
                String intro = data.getStringExtra(ActivityTextEditing.EDITING_RESULT);
                String token = Preferences.getPreferences(mActivity).getSkiUserToken();
                // Unlike the name, the intro is only null-checked, so an empty string is sent and
                // the intro can be cleared.
                if (intro != null) {
                    ServerApi.doEditUserInfo(token, null, null, null,null, intro, -1, -1, -1, new Response.Listener<String>() {
                        @Override public void onResponse(String response) {
                            parseJsonAndSave(response);
                            bindView();
                            mUpdate = true;
                        }
                    }, new Response.ErrorListener() {
                        @Override public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
            }
            if (requestCode == 1004) {
                String location = data.getStringExtra(ActivityTextEditing.EDITING_RESULT);
                String token = Preferences.getPreferences(mActivity).getSkiUserToken();
                // Location follows the intro rule: empty text is accepted and sent.
                if (location != null) {
                    ServerApi.doEditUserInfo(token, null, null, null,location, null, -1, -1, -1, new Response.Listener<String>() {
                        @Override public void onResponse(String response) {
                            parseJsonAndSave(response);
                            bindView();
                            mUpdate = true;
                        }
                    }, new Response.ErrorListener() {
                        @Override public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
            }
            // Only the first picked path is used; it goes in the fourth string slot, the one that
            // carries the background.
            if (requestCode == 1009) {
                ArrayList<String> pickerList = data.getStringArrayListExtra("IMAGE_PICK_REQUEST_RESULT");
                String token = Preferences.getPreferences(mActivity).getSkiUserToken();
                if (pickerList != null && pickerList.size() > 0) {
                    String image = pickerList.get(0);
                    ServerApi.doEditUserInfo(token, null, null, image,null, null, -1, -1, -1, new Response.Listener<String>() {
                        @Override public void onResponse(String response) {
                            parseJsonAndSave(response);
                            bindView();
                            mUpdate = true;
                        }
                    }, new Response.ErrorListener() {
                        @Override public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
            }
            // The avatar pick uploads nothing. It forwards the first path to the crop screen under
            // 1011, and that branch does the upload.
            if (requestCode == 1010) {
                ArrayList<String> pickerList = data.getStringArrayListExtra("IMAGE_PICK_REQUEST_RESULT");
                if (pickerList != null && pickerList.size() > 0) {
                    String image = pickerList.get(0);
                    ActivityImageCrop.start(mActivity, 1011, image);
                }
            }
            if (requestCode == 1011) {
                String cropedImage = data.getStringExtra("IMAGE_CROP_REQUEST_RESULT");
                String token = Preferences.getPreferences(mActivity).getSkiUserToken();
                // The cropped path goes in the third string slot, the one that carries the avatar.
                if (cropedImage != null && cropedImage.length() > 0) {
                    ServerApi.doEditUserInfo(token, null, cropedImage,null, null, null, -1, -1, -1, new Response.Listener<String>() {
                        @Override public void onResponse(String response) {
                            parseJsonAndSave(response);
                            bindView();
                            mUpdate = true;
                        }
                    }, new Response.ErrorListener() {
                        @Override public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
            }

            if (requestCode == 1006) {
                // The list picker's value is read by the literal key "EDITING_RESULT", not through
                // ActivityTextEditing's constant.
                String pickerResult = data.getStringExtra("EDITING_RESULT");
                String token = Preferences.getPreferences(mActivity).getSkiUserToken();
                if (pickerResult != null && pickerResult.length() > 0) {
                    // Integer.valueOf throws on a non-numeric value. For example, picking the
                    // second style entry returns "2", so style 2 is sent, and after the save
                    // bindView shows typeRes[2].
                    int style = Integer.valueOf(pickerResult);
                    ServerApi.doEditUserInfo(token, null, null, null, null, null, style, -1, -1, new Response.Listener<String>() {
                        @Override public void onResponse(String response) {
                            parseJsonAndSave(response);
                            bindView();
                            mUpdate = true;
                        }
                    }, new Response.ErrorListener() {
                        @Override public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
            }

            if (requestCode == 1007) {
                String pickerResult = data.getStringExtra("EDITING_RESULT");
                String token = Preferences.getPreferences(mActivity).getSkiUserToken();
                if (pickerResult != null && pickerResult.length() > 0) {
                    int level = Integer.valueOf(pickerResult);
                    ServerApi.doEditUserInfo(token, null, null, null, null, null, -1, level, -1, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseJsonAndSave(response);
                            bindView();
                            mUpdate = true;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
            }

            if (requestCode == 1008) {
                String pickerResult = data.getStringExtra("EDITING_RESULT");
                String token = Preferences.getPreferences(mActivity).getSkiUserToken();
                if (pickerResult != null && pickerResult.length() > 0) {
                    int pref = Integer.valueOf(pickerResult);
                    ServerApi.doEditUserInfo(token, null, null, null, null, null, -1, -1, pref,  new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseJsonAndSave(response);
                            bindView();
                            mUpdate = true;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // setResult has to come before finish, or the caller does not receive it. The result code
        // reflects whether any edit succeeded during this visit.
        if (mUpdate) {
            setResult(RESULT_OK);
        }else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

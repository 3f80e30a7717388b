/*
 * Shows the signed-in user's profile: name, avatar, background, intro, location and three badge
 * icons, all read from Preferences. bind fills these views and wires the edit action and a
 * draggable panel. It runs from onCreateView, again on each onResume, and after a successful
 * result for request 1014, so edits saved elsewhere show on return. The panel follows vertical
 * drags within a limit; on release it animates either up to a fixed offset or back to zero with an
 * overshooting ease, and switches the arrow icon to match.
 */
package com.dalvator.dalvator.ui.phone.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvator.dalvator.Preferences;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.event.ProfileSettingStartEvent;
import com.dalvator.dalvator.ui.UIBaseFragment;
import com.dalvator.dalvator.ui.phone.profile.ActivityProfileEditing;
import com.dalvator.dalvator.ui.view.RoundImageView;
import com.dalvator.dalvator.util.Utility;

import de.greenrobot.event.EventBus;

public class ProfileFragment extends UIBaseFragment {
    private static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * These are dp values, converted with Utility.dp2px where they are used. MOVE_LIMIT bounds how
     * far a drag follows the finger, MOVE_LENGTH is how far up the panel settles, and MOVE_SLOP is
     * the release distance needed to trigger an animation. MOVE_TIME is the animation length in
     * milliseconds.
     */
    private static final int MOVE_LIMIT = 50;
    private static final int MOVE_LENGTH = 110;
    private static final int MOVE_SLOP = 15;
    private static final int MOVE_TIME = 300;

    private TextView mTopTitle;
    private TextView mTopAction;
    private RoundImageView mAvatar;
    private TextView mName;
    private ImageView mBoardStyle;
    private ImageView mLevel;
    private ImageView mPreference;
    private TextView mIntro;
    private TextView mLocation;
    private ImageView mBackground;
    private View mMovingFrame;
    private ImageView mProfileArrow;

    @Override
    protected String getTAG() {
        return TAG;
    }

    /**
     * Opens the editing screen when a ProfileSettingStartEvent is posted; delivery is on the main
     * thread and only while the fragment is registered, between onCreateView and onDestroyView.
     */
    public void onEventMainThread(ProfileSettingStartEvent event) {
        ActivityProfileEditing.start(mFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on each resume reloads every field from Preferences; bind never reads its
        // rootView argument, so passing null works.
        bind(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentRootView = inflater.inflate(R.layout.fragment_me, null);
        initView(mFragmentRootView);
        bind(mFragmentRootView);

        EventBus.getDefault().register(this);
        return mFragmentRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    private void initView(View rootView) {
        mTopTitle = (TextView) rootView.findViewById(R.id.main_top_title);
        mTopAction = (TextView) rootView.findViewById(R.id.main_top_aciton);
        mAvatar = (RoundImageView) rootView.findViewById(R.id.profile_avatar);
        mName = (TextView) rootView.findViewById(R.id.profile_name);
        mBoardStyle = (ImageView) rootView.findViewById(R.id.profile_style);
        mLevel = (ImageView) rootView.findViewById(R.id.profile_level);
        mPreference = (ImageView) rootView.findViewById(R.id.profile_preference);
        mIntro = (TextView) rootView.findViewById(R.id.profile_intro);
        mLocation = (TextView) rootView.findViewById(R.id.profile_location);
        mBackground = (ImageView) rootView.findViewById(R.id.profile_background);
        mMovingFrame = rootView.findViewById(R.id.move_panel);
        mProfileArrow = (ImageView) rootView.findViewById(R.id.profile_arrow);
    }

    /**
     * Must run after initView, because it writes to the view fields found there. Each call sets
     * new listeners, which replace the earlier ones, so repeated calls do not stack handlers.
     */
    private void bind(View rootView) {
        mTopAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityProfileEditing.start(mFragment);
            }
        });

        String avatar = Preferences.getPreferences(mActivity).getSkiUserImage();
        mName.setText(Preferences.getPreferences(mActivity).getSkiUserName());

        mBoardStyle.setImageResource(R.drawable.single_board);
        mLevel.setImageResource(R.drawable.level_medium);
        mPreference.setImageResource(R.drawable.off_road);

        String intro = Preferences.getPreferences(mActivity).getSkiUserIntro();
        // Intro and location are visible only for non-blank text, so a cleared one (or a logout)
        // hides them again.
        if (intro != null && intro.trim().length() > 0) {
            mIntro.setText(intro);
            mIntro.setVisibility(View.VISIBLE);
        } else {
            mIntro.setVisibility(View.GONE);
        }
        String location = Preferences.getPreferences(mActivity).getSkiUserLocation();
        if (location != null && location.trim().length() > 0) {
            mLocation.setText(location);
            mLocation.setVisibility(View.VISIBLE);
        } else {
            mLocation.setVisibility(View.GONE);
        }

        // Each stored value must parse as an integer and be a valid index into the arrays below:
        // style 0 to 2, level 0 to 5, preference 0 to 3; any other value throws. For example,
        // level "3" picks the medium level icon.
        int boardType = Integer.valueOf(Preferences.getPreferences(mActivity).getSkiUserStyle());
        int boardLevel = Integer.valueOf(Preferences.getPreferences(mActivity).getSkiUserLevel());
        int boardPref = Integer.valueOf(Preferences.getPreferences(mActivity).getSkiUserPreference());
        mBoardStyle.setImageResource(new int[]{R.drawable.profile_double_board,
                R.drawable.profile_single_board, R.drawable.profile_double_board}[boardType]);
        mLevel.setImageResource(new int[]{R.drawable.profile_level_fresh, R.drawable.profile_level_fresh,
                R.drawable.profile_level_junior, R.drawable.profile_level_medium,
                R.drawable.profile_level_senior, R.drawable.profile_level_expert}[boardLevel]);
        mPreference.setImageResource(new int[]{R.drawable.profile_on_road, R.drawable.profile_on_road,
                R.drawable.profile_park, R.drawable.profile_off_road}[boardPref]);

        // The background prefers its own URL, then the avatar URL, then a bundled image; an empty
        // string counts as absent, the same as null.
        String background = Preferences.getPreferences(mActivity).getSkiUserBackground();
        Glide.with(mActivity).load(avatar)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .centerCrop()
                .into(mAvatar);

        if (background != null && background.length() != 0) {
            Glide.with(mActivity).load(background)
                    .error(R.drawable.fragment_me_background)
                    .placeholder(R.drawable.fragment_me_background)
                    .centerCrop()
                    .into(mBackground);
        } else if (avatar != null && avatar.length() != 0) {
            Glide.with(mActivity).load(avatar)
                    .centerCrop()
                    .into(mBackground);
        } else {
            Glide.with(mActivity).load(R.drawable.fragment_me_background)
                    .centerCrop()
                    .into(mBackground);
        }

        // The touch state lives in the listener: mDownY is the raw Y at press, touchDownMargin is
        // the panel's top margin at press, and currentMargin is the margin the release animations
        // start from. Returning true keeps the panel receiving the whole gesture.
        mMovingFrame.setOnTouchListener(new View.OnTouchListener() {
            private float mDownY;
            private int touchDownMargin = 0;
            private int currentMargin = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE: {
                        // On release, only a move beyond the converted slop starts an animation: a
                        // drag of -60 px past the slop calls moveUp, a drag of +60 px calls
                        // moveDown, and a shorter drag leaves the panel where the finger left it.
                        float moveEnd = motionEvent.getRawY() - mDownY;
                        if (Math.abs(moveEnd) > Utility.dp2px(mActivity, MOVE_SLOP)) {
                            if (moveEnd < -MOVE_SLOP) {
                                moveUp();
                            } else {
                                moveDown();
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        // Reading the actual margin on press lets a new drag start from wherever
                        // the last animation ended, since the animations do not update
                        // currentMargin.
                        mDownY = motionEvent.getRawY();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMovingFrame.getLayoutParams();
                        touchDownMargin = params.topMargin;
                        currentMargin = touchDownMargin;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float moveRaw = motionEvent.getRawY() - mDownY;
                        // The panel follows the finger only while the distance from the press
                        // stays under MOVE_LIMIT; past that the last position is kept until the
                        // finger comes back within range.
                        if (Math.abs(moveRaw) < Utility.dp2px(mActivity, MOVE_LIMIT)) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMovingFrame.getLayoutParams();
                            params.topMargin = (int) moveRaw + touchDownMargin;
                            currentMargin = params.topMargin;

                            mMovingFrame.setLayoutParams(params);
                        }
                        break;
                    }
                }
                return true;
            }

            private void moveUp() {
                // This is the offset needed to reach -MOVE_LENGTH from where the drag stopped. For
                // example, with MOVE_LENGTH converting to 330 px and currentMargin at -20,
                // newMarginTop is -310 and the margin animates from -20 to -330.
                final int newMarginTop = -Utility.dp2px(mActivity, MOVE_LENGTH) - currentMargin;
                Animation t = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMovingFrame.getLayoutParams();
                        int newMargin = (int) (newMarginTop * interpolatedTime);
                        params.topMargin = currentMargin + newMargin;
                        mMovingFrame.setLayoutParams(params);
                    }
                };
                t.setDuration(MOVE_TIME);
                // The ease-out-back curve passes the target before settling, so the panel briefly
                // moves beyond -MOVE_LENGTH.
                t.setInterpolator(new EaseOutBackInterpolator());
                t.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mProfileArrow.setImageResource(R.drawable.profile_arrow_down);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mMovingFrame.startAnimation(t);
            }

            private void moveDown() {
                // Animates the margin from currentMargin back to 0: from 40 px it is 20 px when
                // interpolatedTime is 0.5, and it dips below 0 while the interpolated time
                // overshoots past 1.
                final int newMarginTop = currentMargin;
                Animation t = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMovingFrame.getLayoutParams();
                        int newMargin = (int) (newMarginTop * (1 - interpolatedTime));
                        params.topMargin = newMargin;
                        mMovingFrame.setLayoutParams(params);
                    }
                };
                t.setDuration(MOVE_TIME);
                t.setInterpolator(new EaseOutBackInterpolator());
                t.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mProfileArrow.setImageResource(R.drawable.profile_arrow_up);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mMovingFrame.startAnimation(t);
            }
        });

    }

    /**
     * An ease-out-back curve: 0 maps to 0 and 1 maps to 1, but values in between rise above 1
     * before coming back. With s = 1.70158, v = 0.5 gives f = -0.5 and 0.25 × (2.70158 × -0.5 +
     * 1.70158) + 1 ≈ 1.088.
     */
    public class EaseOutBackInterpolator implements Interpolator {
        private static final float s = 1.70158f;

        @Override
        public float getInterpolation(float v) {
            float f = v - 1;
            return f * f * ((s + 1) * f + s) + 1;
        }
    }

    /**
     * Rebinds only when request 1014 returns RESULT_OK; other request codes or a cancelled result
     * leave the views unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1014:
                if (resultCode == Activity.RESULT_OK) {
                    bind(null);
                }
                break;
        }
    }
}

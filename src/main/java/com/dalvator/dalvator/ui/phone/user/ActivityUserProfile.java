/*
 * Shows one user's profile. start stores the PostUserInfo in a static field and then launches the
 * activity, and onCreate reads that field, so start has to run first or the views keep their
 * layout defaults. The screen shows the name, an optional intro and location, three badge
 * drawables chosen by index, and avatar and background images loaded with Glide. Dragging the
 * moving panel shifts its top margin within a limit. On release, an overshooting animation either
 * slides the panel up by a fixed distance or returns its margin to zero, and then flips the arrow
 * icon.
 */
package com.dalvator.dalvator.ui.phone.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.model.PostUserInfo;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.UIBaseFragment;
import com.dalvator.dalvator.ui.view.RoundImageView;
import com.dalvator.dalvator.util.Utility;

public class ActivityUserProfile extends UIBaseActivity {

    private static final String TAG = "ActivityUserProfile";

    /**
     * Distance in dp that the panel travels when it snaps up.
     */
    private static final int MOVE_LENGTH = 130;
    /**
     * Largest drag, in dp from the press point, that still moves the panel during ACTION_MOVE.
     */
    private static final int MOVE_LIMIT = 50;
    /**
     * Duration in milliseconds of both snap animations.
     */
    private static final int MOVE_TIME = 300;
    /**
     * Smallest release distance in dp that triggers a snap. A shorter drag leaves the panel where
     * the finger let go.
     */
    private static final int MOVE_SLOP = 15;

    private View mTopBack;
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

    /**
     * Passes the user from start to onCreate instead of going through the Intent. It keeps the
     * last user passed in, even after the activity finishes.
     */
    private static PostUserInfo sUserInfo;


    /**
     * Does nothing when activity is null. The user is passed through the static field, not through
     * the Intent.
     */
    public static void start(Activity activity, PostUserInfo userinfo) {
        if (activity != null) {
            Intent it = new Intent(activity, ActivityUserProfile.class);
            sUserInfo = userinfo;
            activity.startActivity(it);
        }
    }

    public static void start(UIBaseFragment fragment, PostUserInfo userinfo) {
        if (fragment != null) {
            Intent it = new Intent(fragment.getActivity(), ActivityUserProfile.class);
            sUserInfo = userinfo;
            fragment.startActivity(it);
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile);

        initView();
        bindView(null);
    }

    private void initView() {
        mTopBack = findViewById(R.id.top_back);
        mAvatar = (RoundImageView) findViewById(R.id.profile_avatar);
        mName = (TextView) findViewById(R.id.profile_name);
        mBoardStyle = (ImageView) findViewById(R.id.profile_style);
        mLevel = (ImageView) findViewById(R.id.profile_level);
        mPreference = (ImageView) findViewById(R.id.profile_preference);
        mIntro = (TextView) findViewById(R.id.profile_intro);
        mLocation = (TextView) findViewById(R.id.profile_location);
        mBackground = (ImageView) findViewById(R.id.profile_background);
        mMovingFrame = findViewById(R.id.move_panel);
        mProfileArrow = (ImageView) findViewById(R.id.profile_arrow);
    }


    private void bindView(View rootView) {
        mTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (sUserInfo != null) {
            String avatar = sUserInfo.getAvatar();
            mName.setText(sUserInfo.getName());
            // These fixed images are placeholders that the index lookups below replace.
            mBoardStyle.setImageResource(R.drawable.single_board);
            mLevel.setImageResource(R.drawable.level_medium);
            mPreference.setImageResource(R.drawable.off_road);
            String intro = sUserInfo.getIntro();
            // The intro is shown only when it is non-blank; otherwise the view keeps its
            // visibility from the layout. The location check below works the same way.
            if (intro != null && intro.trim().length() > 0) {
                mIntro.setText(intro);
                mIntro.setVisibility(View.VISIBLE);
            }
            String location = sUserInfo.getLocation();
            if (location != null && location.trim().length() > 0) {
                mLocation.setText(location);
                mLocation.setVisibility(View.VISIBLE);
            }

            // These values index the arrays below directly. skitype must be 0 to 2, skilevel 0 to
            // 5 and skipreference 0 to 3, otherwise the lookup throws
            // ArrayIndexOutOfBoundsException.
            int boardType = sUserInfo.getSkitype();
            int boardLevel = sUserInfo.getSkilevel();
            int boardPref = sUserInfo.getSkipreference();

            // Indexes 0 and 2 map to the same drawable, so only skitype 1 shows the single-board
            // image.
            final int[] BOARD_STYLE = {R.drawable.profile_double_board, R.drawable.profile_single_board, R.drawable.profile_double_board};
            mBoardStyle.setImageResource(BOARD_STYLE[boardType]);

            final int[] LEVEL_RESOURCE = {R.drawable.profile_level_junior, R.drawable.profile_level_fresh, R.drawable.profile_level_junior, R.drawable.profile_level_medium, R.drawable.profile_level_senior, R.drawable.profile_level_expert};
            mLevel.setImageResource(LEVEL_RESOURCE[boardLevel]);

            final int[] BOARDPREF_RESOURCE = {R.drawable.profile_on_road, R.drawable.profile_on_road, R.drawable.profile_park, R.drawable.profile_off_road};
            mPreference.setImageResource(BOARDPREF_RESOURCE[boardPref]);

            String background = sUserInfo.getBackground();

            // Glide shows the default avatar while loading and again if the load fails.
            Glide.with(mActivity).load(avatar).error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar).centerCrop().into(mAvatar);
            // The background falls back to the avatar URL, and then to a bundled image, when the
            // URL is null or empty. Whitespace-only strings are not treated as empty here.
            if (background == null || background.length() == 0) {
                if (avatar == null || avatar.length() == 0) {
                    Glide.with(mActivity).load(R.drawable.fragment_me_background).centerCrop().into(mBackground);

                } else {
                    Glide.with(mActivity).load(avatar).centerCrop().into(mBackground);
                }
            } else {
                Glide.with(mActivity).load(background).centerCrop().into(mBackground);
            }

            // The panel becomes draggable only when user info is present.
            mMovingFrame.setOnTouchListener(touchListener);
        }

    }

    /**
     * touchDownMargin is the top margin at the press, currentMargin is the margin last applied,
     * and mDownY is the raw Y of the press. moveUp and moveDown read currentMargin.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        int touchDownMargin = 0;
        int currentMargin = 0;
        float mDownY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Raw screen Y is used so the drag delta does not shift as the panel moves
                    // under the finger.
                    mDownY = event.getRawY();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMovingFrame.getLayoutParams();
                    touchDownMargin = params.topMargin;
                    currentMargin = touchDownMargin;
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    float move = event.getRawY() - mDownY;
                    // Once the drag passes the limit, the panel stays at its last in-range margin
                    // instead of being clamped to the limit.
                    if (Math.abs(move) < Utility.dp2px(mActivity, MOVE_LIMIT)) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMovingFrame.getLayoutParams();
                        // The margin follows the finger from the margin at the press. For example,
                        // a press margin of 0 and a drag of -40px give a top margin of -40.
                        params.topMargin = (int) move + touchDownMargin;
                        currentMargin = params.topMargin;
                        mMovingFrame.setLayoutParams(params);
                    }
                }
                break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    float move = event.getRawY() - mDownY;
                    if (Math.abs(move) > Utility.dp2px(mActivity, MOVE_SLOP)) {
                        // A negative move means the finger went up, so the panel snaps up;
                        // otherwise it snaps down.
                        if (move < -MOVE_SLOP)
                            moveUp();
                        else
                            moveDown();
                    }
                    break;
                default:
                    break;
            }

            // Consuming every event, ACTION_DOWN included, is what keeps delivering this gesture's
            // later MOVE and UP events to this listener.
            return true;
        }

        private void moveUp() {
            // Change needed to go from the current margin to -MOVE_LENGTH. If MOVE_LENGTH converts
            // to 260px and currentMargin is -40, the change is -220 and the margin ends at -260.
            final int newMarginTop = -Utility.dp2px(mActivity, MOVE_LENGTH) - currentMargin;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMovingFrame.getLayoutParams();
                    int newMargin = (int) (newMarginTop * interpolatedTime);
                    // currentMargin stays unchanged during the animation, and the next ACTION_DOWN
                    // reads the real margin back from the layout params.
                    params.topMargin = currentMargin + newMargin;
                    mMovingFrame.setLayoutParams(params);
                }
            };

            animation.setDuration(MOVE_TIME);
            animation.setInterpolator(new EaseOutBackInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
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
            mMovingFrame.startAnimation(animation);
        }

        private void moveDown() {
            // Animates from the current margin to 0. For example, -260 moves to 0 as
            // interpolatedTime goes from 0 to 1.
            final int newMarginTop = currentMargin;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMovingFrame.getLayoutParams();
                    // When the interpolator overshoots past 1, (1 - t) turns negative, so the
                    // margin briefly becomes positive before it settles at 0.
                    int newMargin = (int) (newMarginTop * (1.0f - interpolatedTime));
                    params.topMargin = newMargin;
                    mMovingFrame.setLayoutParams(params);
                }
            };
            animation.setDuration(MOVE_TIME);
            animation.setInterpolator(new EaseOutBackInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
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
            mMovingFrame.startAnimation(animation);

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Computes f(t) = (t-1)^2 * ((s+1)(t-1) + s) + 1 with s = OVERSHOOT, which gives f(0) = 0 and
     * f(1) = 1.
     */
    public class EaseOutBackInterpolator implements Interpolator {
        private static final float OVERSHOOT = 1.70158f;

        public float getInterpolation(float input) {
            // The value rises above 1 mid-animation. For example, f(0.5) = 0.25 * (2.70158 * -0.5
            // + 1.70158) + 1, which is about 1.088, so animated margins pass their target before
            // settling.
            return ((input - 1.0f) * (input - 1.0f) * ((OVERSHOOT + 1) * (input - 1.0f) + OVERSHOOT) + 1.0f);
        }
    }
}

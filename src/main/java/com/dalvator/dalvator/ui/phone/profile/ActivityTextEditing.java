/*
 * Single-line text editor that other screens open for a result. start packs a title, the current
 * value and a hint into the intent. bindView shows them and returns the edited text under
 * EDITING_RESULT when the top action is pressed. The text watcher keeps the clear button and the
 * action colour in step with whether the field is empty.
 */
package com.dalvator.dalvator.ui.phone.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvator.dalvator.Preferences;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.UIBaseFragment;
import com.dalvator.dalvator.util.Utility;

public class ActivityTextEditing extends UIBaseActivity {

    private static final String TAG = "ActivityTextEditing";

    /**
     * Public key callers use to read the edited text; ActivityProfileEditing uses it for the name,
     * location and intro.
     */
    public static final String EDITING_RESULT = "EDITING_RESULT";

    private static final String TITLE = "TITLE";
    private static final String VALUE = "VALUE";
    private static final String HINT = "HINT";

    private ImageView mProfileBackground;
    private TextView mTopAction;
    private View mTopBack;
    private TextView mTopTitle;

    private View mEditTextClear;
    private EditText mEditText;

    /**
     * The original value the edited text is compared against. bindView replaces it with the intent
     * extra, which may be null.
     */
    private String mValue = "";

    /**
     * The request code is passed through unchanged, so a caller with several fields can tell from
     * it which one came back.
     */
    public static void start(Activity activity, int requestCode, String title, String value, String hint)  {
        if (activity != null) {
            Intent it = new Intent(activity, ActivityTextEditing.class);
            it.putExtra(TITLE, title);
            it.putExtra(VALUE, value);
            it.putExtra(HINT, hint);
            activity.startActivityForResult(it, requestCode);
        }
    }

    public static void start(UIBaseFragment fragment, int requestCode, String title, String value, String hint)  {
        if (fragment != null) {
            Intent it = new Intent(fragment.getActivity(), ActivityTextEditing.class);
            it.putExtra(TITLE, title);
            it.putExtra(VALUE, value);
            it.putExtra(HINT, hint);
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
        setContentView(R.layout.activity_text_editing);

        initView();
        bindView();
    }

    private void initView() {
        mTopBack = findViewById(R.id.top_back);
        mTopTitle = (TextView)findViewById(R.id.top_title);
        mTopAction = (TextView)findViewById(R.id.top_aciton);
        mProfileBackground = (ImageView) findViewById(R.id.profile_background);
        mEditText = (EditText) findViewById(R.id.text_editing);
        mEditTextClear = findViewById(R.id.text_editing_clear);
        mEditText.requestFocus();
    }

    private void bindView() {
        mTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTopAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = mEditText.getText().toString();
                Intent data = new Intent();
                data.putExtra(EDITING_RESULT,value);
                // Unchanged text returns RESULT_CANCELED, still with the data attached, and
                // callers that act only on RESULT_OK then skip it. For example, a screen opened
                // with "abc" and confirmed untouched returns CANCELED. If the original value was
                // null, equals is never true, so even empty text returns RESULT_OK.
                if (value.equals(mValue)) {
                    setResult(RESULT_CANCELED, data);
                }
                else {
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });

        mValue = getIntent().getStringExtra(VALUE);
        mTopTitle.setText(getIntent().getStringExtra(TITLE));
        // The text is set before the watcher is attached below, so prefilled text does not run
        // afterTextChanged. The clear button and the action colour keep their layout state until
        // the first edit.
        mEditText.setText(getIntent().getStringExtra(VALUE));
        mEditText.setHint(getIntent().getStringExtra(HINT));

        // setFilters replaces the whole filter array, so any filter declared in the layout is
        // dropped and only the emoji filter applies.
        mEditText.setFilters(new InputFilter[]{Utility.emojiFilter});

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String result = s.toString();
                // Non-empty text shows the clear button and the active action colour. Empty text
                // hides the button and uses the inactive colour.
                if (result.length() > 0) {
                    mEditTextClear.setVisibility(View.VISIBLE);
                    mTopAction.setTextColor(mActivity.getResources().getColor(R.color.topbar_action_color_active));
                }
                else {
                    mEditTextClear.setVisibility(View.GONE);
                    mTopAction.setTextColor(mActivity.getResources().getColor(R.color.topbar_action_color_inactive));
                }
            }
        });

        mEditTextClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs the watcher, which hides this button and switches the
                // action to its inactive colour.
                mEditText.setText("");
            }
        });

        String  background = Preferences.getPreferences(mActivity).getSkiUserBackground();
        // Only null falls back to the bundled drawable; an empty string is passed to Glide as it
        // is.
        if (background != null) {
            Glide.with(mActivity).load(background).into(mProfileBackground);
        }
        else {
            Glide.with(mActivity).load(R.drawable.fragment_me_background).into(mProfileBackground);
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so going back returns no EDITING_RESULT and the caller sends no
        // update.
        super.onBackPressed();
    }
}

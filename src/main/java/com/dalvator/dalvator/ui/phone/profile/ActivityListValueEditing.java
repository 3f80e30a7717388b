/*
 * Lets the user pick one entry from a list of display names paired with values, and returns the
 * chosen value to the screen that launched it as an activity result. A caller uses one of the
 * start helpers, which pack a title, the two parallel lists and the current value into Intent
 * extras. onCreate reads them back, then builds the views and attaches the list adapter. The
 * adapter and the activity share currentValue. Tapping a row stores that row's value and finishes
 * with RESULT_OK if it differs from the starting value, or RESULT_CANCELED if not.
 */
package com.dalvator.dalvator.ui.phone.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvator.dalvator.Preferences;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.UIBaseFragment;

import java.util.ArrayList;

public class ActivityListValueEditing extends UIBaseActivity {
    /**
     * Extra key under which the selected value is placed in the result Intent, whether the result
     * is RESULT_OK or RESULT_CANCELED.
     */
    public static final String EDITING_RESULT = "EDITING_RESULT";
    private static final String TAG = "ActivityListValueEditing";
    private static final String CURRENT_VALUE = "CURRENT_VALUE";
    private static final String TITLE = "TITLE";
    private static final String NAMES = "NAMES";
    private static final String VALUES = "VALUES";
    private TextView mTopTitle;
    private ImageView mProfileBackground;
    private View mTopBack;
    private View mTopAction;
    private ValueListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<String> mNames;
    private ArrayList<String> mValues;
    private String currentValue;
    private String initialValue;


    /**
     * names and values are parallel lists: names.get(i) is shown in row i, and values.get(i) is
     * what gets returned when that row is picked. A null activity makes this a no-op. The
     * requestCode comes back with the result.
     */
    public static void start(final UIBaseActivity activity, int requestCode, String title, ArrayList<String> names, ArrayList<String> values, String currentValue) {
        if (activity == null) {
            return;
        }
        Intent it = new Intent(activity, ActivityListValueEditing.class);
        it.putExtra(TITLE, title);
        it.putStringArrayListExtra(VALUES, values);
        it.putStringArrayListExtra(NAMES, names);
        it.putExtra(CURRENT_VALUE, currentValue);
        activity.startActivityForResult(it, requestCode);
    }

    /**
     * Starting through the fragment rather than its activity routes the result to the fragment's
     * own onActivityResult.
     */
    public static void start(final UIBaseFragment fragment, int requestCode, String title, ArrayList<String> names, ArrayList<String> values, String currentValue) {
        if (fragment == null) {
            return;
        }
        Intent it = new Intent(fragment.getActivity(), ActivityListValueEditing.class);
        it.putExtra(TITLE, title);
        it.putStringArrayListExtra(VALUES, values);
        it.putStringArrayListExtra(NAMES, names);
        it.putExtra(CURRENT_VALUE, currentValue);
        fragment.startActivityForResult(it, requestCode);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_editing);
        mNames = getIntent().getStringArrayListExtra(NAMES);
        mValues = getIntent().getStringArrayListExtra(VALUES);
        // initialValue stays fixed for comparison on exit, while currentValue starts equal to it
        // so the matching row shows its checkmark on first display.
        initialValue = getIntent().getStringExtra(CURRENT_VALUE);
        currentValue = initialValue;
        // The adapter indexes both lists by the same position, so the lists must be non-empty and
        // of equal length; otherwise the activity finishes.
        if (mNames == null || mValues == null ||
                mNames.size() == 0 || mNames.size() != mValues.size()) {
            finish();
        }
        initView();
        bindView();
    }

    // Returns the selection; the result is cancelled when it did not change.
    private void setValue() {
        Intent data = new Intent();
        data.putExtra(EDITING_RESULT, currentValue);
        // For example, if the starting value is "B" and the user picks the row whose value is "B",
        // the result is RESULT_CANCELED, but the extra still carries "B".
        if (currentValue.equals(initialValue)) {
            setResult(RESULT_CANCELED, data);
        } else {
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void initView() {
        mTopBack = findViewById(R.id.top_back);
        mTopAction = findViewById(R.id.top_aciton);
        mTopTitle = (TextView) findViewById(R.id.top_title);
        mProfileBackground = (ImageView) findViewById(R.id.profile_background);
        mRecyclerView = (RecyclerView) findViewById(R.id.select_list);
    }

    private void bindView() {
        mTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityListValueEditing.this.onBackPressed();
            }
        });
        mTopTitle.setText(getIntent().getStringExtra(TITLE));
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ValueListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Builds the same result as setValue from whatever currentValue holds at the moment of the
        // click.
        mTopAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EDITING_RESULT, currentValue);
                if (currentValue.equals(initialValue)) {
                    setResult(RESULT_CANCELED, data);
                } else {
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
        // Uses the stored user background if one is saved, and falls back to the bundled default
        // drawable otherwise.
        String background = Preferences.getPreferences(mActivity).getSkiUserBackground();
        if (background != null) {
            Glide.with(mActivity).load(background).into(mProfileBackground);
        } else {
            Glide.with(mActivity).load(R.drawable.fragment_me_background).into(mProfileBackground);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public class ValueListAdapter extends RecyclerView.Adapter<ValueListAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            // Row count follows names; onCreate has already required values to be the same size.
            return mNames.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.value_list_item, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // The same position picks the label from names and the returned value from values.
            holder.valueName.setText(mNames.get(position));
            final String value = mValues.get(position);
            // Only rows whose value equals currentValue get the checkmark; if values holds
            // duplicates, every matching row shows it.
            if (value.equals(currentValue)) {
                holder.selected.setVisibility(View.VISIBLE);
            } else {
                holder.selected.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // value is captured per row at bind time. Setting currentValue and redrawing
                    // moves the checkmark, and then setValue sets the result and finishes at once.
                    currentValue = value;
                    notifyDataSetChanged();
                    setValue();
                }
            });
        }

        /**
         * Holds the label and checkmark views of one row so that rebinding does not look them up
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView valueName;
            public ImageView selected;

            public ViewHolder(View itemView) {
                super(itemView);
                valueName = (TextView) itemView.findViewById(R.id.value_name);
                selected = (ImageView) itemView.findViewById(R.id.value_select);
            }
        }
    }
}

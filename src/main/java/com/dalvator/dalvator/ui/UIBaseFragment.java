package com.dalvator.dalvator.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * Fragment counterpart of UIBaseActivity: reports page start/end to MobclickAgent under the name
 * from getTAG(). Subclasses keep their inflated root in mFragmentRootView.
 */
public abstract class UIBaseFragment extends Fragment {

    protected Activity mActivity;
    // Lets anonymous inner classes in subclasses pass the fragment to the start(UIBaseFragment, ...)
    // helpers without a qualified this.
    protected UIBaseFragment mFragment;
    protected View mFragmentRootView;

    protected abstract String getTAG();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before onCreateView, where subclasses first use both fields.
        mActivity = getActivity();
        mFragment = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getTAG());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getTAG());
    }
}

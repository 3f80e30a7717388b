/*
 * Base activity for the app's screens. It reports each resume and pause to Umeng analytics as a
 * page named by the subclass's getTAG. It keeps a self reference in mActivity from onCreate and
 * offers short and long toast helpers that take either text or a string resource id.
 */
package com.dalvator.dalvator.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public abstract class UIBaseActivity extends FragmentActivity {

    /**
     * Set in onCreate, so it is null before that; subclasses use it as the Context inside their
     * anonymous inner classes.
     */
    protected UIBaseActivity mActivity;

    protected abstract String getTAG();

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page is named by getTAG in both onResume and onPause, so each start and end pair up
        // under the same name.
        MobclickAgent.onPageStart(getTAG());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getTAG());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

    }

    protected void showShortToast(int msgRes) {
        Toast.makeText(this, msgRes, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(int msgRes) {
        Toast.makeText(this, msgRes, Toast.LENGTH_LONG).show();
    }
}

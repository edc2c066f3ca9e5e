package com.qualerix.glass.mobileapp.appbase.mvp;

import android.content.Intent;

/**
 * Presenter of one QualerixActivity. The activity calls onLoadData once its views and listeners
 * are set up.
 */
public class QualerixActivityPresenter<V extends QualerixActivity> {
    private final V mActivity;

    public QualerixActivityPresenter(V activity) {
        mActivity = activity;
    }

    public V getActivity() {
        return mActivity;
    }

    public void onLoadData() {
    }

    public String getString(int resId) {
        return mActivity.getString(resId);
    }

    public Intent getIntent() {
        return mActivity.getIntent();
    }
}

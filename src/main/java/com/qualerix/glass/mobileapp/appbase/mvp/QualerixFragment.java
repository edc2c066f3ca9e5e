/*
 * Base fragment that inflates its layout, stores it in the inherited rootView field and lets the
 * subclass set itself up before the view goes back to the framework. The result of
 * super.onCreateView is discarded.
 */
package com.qualerix.glass.mobileapp.appbase.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base fragment: inflates getLayoutId() into rootView, then calls initVariables.
 */
public abstract class QualerixFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; container only supplies the layout params.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initVariables(rootView, container, savedInstanceState);
        return rootView;
    }

    protected abstract int getLayoutId();

    public abstract void initVariables(View rootView, ViewGroup container, Bundle savedInstanceState);
}

package com.qualerix.glass.mobileapp.about.bean;

import android.view.View;

/**
 * A row of the About list: a title, a value, and an optional icon (0 for none) with its click
 * listener.
 */
public class AboutItem {
    private final int mTitleResId;
    private final String mValue;
    private final int mIconResId;
    private final View.OnClickListener mOnClickListener;

    public AboutItem(int titleResId, String value) {
        this(titleResId, value, 0, null);
    }

    public AboutItem(int titleResId, String value, int iconResId, View.OnClickListener listener) {
        mTitleResId = titleResId;
        mValue = value;
        mIconResId = iconResId;
        mOnClickListener = listener;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public String getValue() {
        return mValue;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }
}

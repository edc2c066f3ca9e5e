/*
 * Collects a toast's text and duration and builds a Toast centred on screen; build only creates
 * the toast, and the caller still has to show it.
 */
package com.qualerix.glass.mobileapp.appbase.widget.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Builds a toast shown in the middle of the screen.
 */
public class CenterToast {
    private final Context mContext;
    /**
     * Empty by default, so build works without setText.
     */
    private CharSequence mText = "";
    private int mDuration = Toast.LENGTH_SHORT;

    private CenterToast(Context context) {
        mContext = context;
    }

    public static CenterToast make(Context context) {
        return new CenterToast(context);
    }

    public CenterToast setText(CharSequence text) {
        mText = text;
        return this;
    }

    public CenterToast setText(int resId) {
        // The resource is resolved at once through the stored context.
        return setText(mContext.getString(resId));
    }

    public CenterToast setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public Toast build() {
        Toast toast = Toast.makeText(mContext, mText, mDuration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}

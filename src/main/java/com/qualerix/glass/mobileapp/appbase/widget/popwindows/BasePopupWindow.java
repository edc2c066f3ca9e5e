/*
 * Sets up a full-width, content-high popup around a subclass layout and dims the host activity
 * while it shows: showAtLocation anchors to the activity's decor view and applies the chosen
 * alpha, and any dismissal restores full opacity.
 */
package com.qualerix.glass.mobileapp.appbase.widget.popwindows;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A full-width popup over an activity. Subclasses give the layout, set the window up and find
 * their views in mRootView. setBackgroundAlpha dims the activity while the popup shows.
 */
public abstract class BasePopupWindow extends PopupWindow {
    protected Context mContext;
    protected View mRootView;
    private float mBackgroundAlpha = 1f;

    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
        // Inflated without a parent, so the root's own layout params are dropped; the size comes
        // from the popup settings below.
        mRootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both hooks run inside this constructor, before a subclass's field initialisers and
        // constructor body, so they can rely only on mContext and mRootView.
        setPopupWindowConfig();
        initViews();
        // Every dismissal, by button or outside touch, brings the activity back to alpha 1.
        setOnDismissListener(() -> applyAlpha(1f));
    }

    protected abstract int getLayoutId();

    protected abstract void setPopupWindowConfig();

    protected abstract void initViews();

    public void setBackgroundAlpha(float alpha) {
        mBackgroundAlpha = alpha;
    }

    public void showAtLocation(int gravity, int x, int y) {
        // The context must be an Activity here, or the cast throws.
        showAtLocation(((Activity) mContext).getWindow().getDecorView(), gravity, x, y);
        applyAlpha(mBackgroundAlpha);
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(mContext, resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return mContext.getString(resId, formatArgs);
    }

    private void applyAlpha(float alpha) {
        if (mContext instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) mContext).getWindow().setAttributes(lp);
        }
    }
}

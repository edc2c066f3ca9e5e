/*
 * Builds full-size cover views (a centered spinner, an error text and an offline text) on first
 * use, adds them to the root view, then only toggles their visibility. The dialog spinner is
 * instead built fresh on every show. Dark style gives black backgrounds with white text, light
 * style gives white backgrounds with dark gray text, and ignoreBg leaves backgrounds unset.
 * release drops pending timed closes and the covers, after which a show call builds new views.
 */
package com.qualerix.glass.mobileapp.appbase.mvp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualerix.glass.mobileapp.appbase.R;

/**
 * Loading, error and device-offline views laid over a root view, and a loading dialog. Views are
 * made on first use.
 */
public class QualerixStatusView {
    private final Context mContext;
    private final ViewGroup mRootView;
    private final boolean mDarkStyle;
    private final boolean mIgnoreBg;
    /**
     * A main-looper handler used only for the dialog's timed close; hideLoadingDialog clears every
     * pending post on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mLoadingView;
    private TextView mErrorView;
    private TextView mDeviceOfflineView;
    /**
     * Kept so that an error view created later still gets a listener that was set earlier.
     */
    private View.OnClickListener mOnErrorViewClick;
    private Dialog mLoadingDialog;

    private QualerixStatusView(Builder builder) {
        mContext = builder.context;
        mRootView = builder.rootView;
        mDarkStyle = builder.darkStyle;
        mIgnoreBg = builder.ignoreBg;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void showLoadingView() {
        if (mLoadingView == null) {
            FrameLayout frame = new FrameLayout(mContext);
            frame.addView(new ProgressBar(mContext), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // The frame fills the root while the ProgressBar keeps its own size and stays
            // centered.
            mLoadingView = addCover(frame);
        }
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        hide(mLoadingView);
    }

    public void showErrorView() {
        if (mErrorView == null) {
            mErrorView = (TextView) addCover(makeText(R.string.common_status_error));
            // The listener may be null here. The view then stays clickable (set in addCover) but
            // does nothing when tapped.
            mErrorView.setOnClickListener(mOnErrorViewClick);
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    public void hideErrorView() {
        hide(mErrorView);
    }

    public void setOnErrorViewClick(View.OnClickListener listener) {
        mOnErrorViewClick = listener;
        if (mErrorView != null) {
            mErrorView.setOnClickListener(listener);
        }
    }

    public void showDeviceOfflineView() {
        if (mDeviceOfflineView == null) {
            mDeviceOfflineView = (TextView) addCover(makeText(R.string.common_status_device_offline));
        }
        mDeviceOfflineView.setVisibility(View.VISIBLE);
    }

    public void hideDeviceOfflineView() {
        hide(mDeviceOfflineView);
    }

    /**
     * Shows a modal spinner with the text, if any. A ttl above 0 closes it after that many
     * milliseconds; isOutside lets a touch outside close it.
     */
    public void showLoadingDialog(long ttl, boolean isOutside, String str) {
        // Closes any open dialog and cancels its pending timed close, so at most one dialog exists
        // and an old ttl cannot close the new dialog.
        hideLoadingDialog();
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // Padding values are in pixels, not dp.
        content.setPadding(48, 48, 48, 48);
        content.addView(new ProgressBar(mContext));
        if (!TextUtils.isEmpty(str)) {
            TextView text = new TextView(mContext);
            text.setText(str);
            content.addView(text);
        }
        mLoadingDialog = new Dialog(mContext);
        mLoadingDialog.setContentView(content);
        // setCancelable(false) also blocks the back key. With isOutside true, both the back key
        // and an outside touch close the dialog.
        mLoadingDialog.setCancelable(isOutside);
        mLoadingDialog.setCanceledOnTouchOutside(isOutside);
        mLoadingDialog.show();
        if (ttl > 0) {
            // Example: a ttl of 3000 closes the dialog after three seconds, unless hide or another
            // show runs first.
            mHandler.postDelayed(this::hideLoadingDialog, ttl);
        }
    }

    public void hideLoadingDialog() {
        // A null token removes every callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    public void release() {
        hideLoadingDialog();
        for (View view : new View[]{mLoadingView, mErrorView, mDeviceOfflineView}) {
            // Removal is skipped when there is no root. The fields are cleared either way, so
            // later show calls rebuild the views.
            if (view != null && mRootView != null) {
                mRootView.removeView(view);
            }
        }
        mLoadingView = mErrorView = mDeviceOfflineView = null;
    }

    private TextView makeText(int resId) {
        TextView text = new TextView(mContext);
        text.setGravity(Gravity.CENTER);
        text.setText(resId);
        text.setTextColor(mDarkStyle ? Color.WHITE : Color.DKGRAY);
        return text;
    }

    private View addCover(View view) {
        if (!mIgnoreBg) {
            view.setBackgroundColor(mDarkStyle ? Color.BLACK : Color.WHITE);
        }
        // Clickable so that touches on the cover are consumed instead of reaching the views
        // beneath it.
        view.setClickable(true);
        // Added as the last child, so a FrameLayout root such as the activity's content view draws
        // it above earlier children.
        mRootView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Null-safe, so hiding a view that was never shown does nothing.
     */
    private static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Unset fields stay null or false. rootView must be set before any cover is shown because
     * addCover adds to it, and context is needed for every view the status view builds.
     */
    public static class Builder {
        private Context context;
        private ViewGroup rootView;
        private boolean darkStyle;
        private boolean ignoreBg;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder rootView(ViewGroup rootView) {
            this.rootView = rootView;
            return this;
        }

        public Builder isDarkStyle(boolean darkStyle) {
            this.darkStyle = darkStyle;
            return this;
        }

        public Builder ignoreBg(boolean ignoreBg) {
            this.ignoreBg = ignoreBg;
            return this;
        }

        public QualerixStatusView build() {
            return new QualerixStatusView(this);
        }
    }
}

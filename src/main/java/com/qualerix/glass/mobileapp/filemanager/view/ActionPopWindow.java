/*
 * A bottom popup whose five buttons forward their taps to the listener. initViews finds the views,
 * wires their clicks and applies the current state. setPopopState and setEnableSelect both
 * recompute every button's visibility from mState and mEnableSelect, so these two may be called in
 * either order once initViews has run.
 */
package com.qualerix.glass.mobileapp.filemanager.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.qualerix.glass.mobileapp.appbase.widget.popwindows.BasePopupWindow;
import com.qualerix.glass.mobileapp.filemanager.R;

/**
 * The bottom action bar of the file screens. Its state picks the buttons: 0 upload and help,
 * 1 select all, download and delete, 2 help (a file is being picked), 3 download and delete.
 * It starts in state 1; setEnableSelect(false) hides the select-all box in every state.
 */
public class ActionPopWindow extends BasePopupWindow {
    /**
     * The click lambdas call this listener without a null check, so it must be set before any
     * button is tapped.
     */
    private IActionPopWindlowListen mActionListen;
    private boolean mEnableSelect = true;
    /**
     * This is the state that initViews applies first.
     */
    private int mState = 1;
    private CheckBox mSelectAll;
    private View mDownload;
    private View mDelete;
    private View mUpload;
    private View mHelp;

    public ActionPopWindow(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.filemanager_action_popup;
    }

    @Override
    protected void setPopupWindowConfig() {
        // The popup takes no focus and outside taps don't dismiss it, so the screen beneath stays
        // usable while the bar is shown.
        setFocusable(false);
        setOutsideTouchable(false);
    }

    @Override
    protected void initViews() {
        mSelectAll = mRootView.findViewById(R.id.filemanager_popup_select_all);
        mDownload = mRootView.findViewById(R.id.filemanager_popup_download);
        mDelete = mRootView.findViewById(R.id.filemanager_popup_delete);
        mUpload = mRootView.findViewById(R.id.filemanager_popup_upload);
        mHelp = mRootView.findViewById(R.id.filemanager_popup_help);
        // A click listener, so setCheckBoxState doesn't call back.
        mSelectAll.setOnClickListener(v -> mActionListen.onActionSelectAll(mSelectAll.isChecked()));
        mDownload.setOnClickListener(v -> mActionListen.onActionDownload());
        mDelete.setOnClickListener(v -> mActionListen.onActionDelete());
        mUpload.setOnClickListener(v -> mActionListen.onActionUpload());
        mHelp.setOnClickListener(v -> mActionListen.onActionHelp());
        setPopopState(mState);
    }

    public void setActionListen(IActionPopWindlowListen listen) {
        mActionListen = listen;
    }

    public void setEnableSelect(boolean enable) {
        mEnableSelect = enable;
        // Reapplies the current state so the change shows at once; this reads the views, so
        // initViews must already have run.
        setPopopState(mState);
    }

    public void show(Activity activity) {
        // Anchored to the window's decor view, at the bottom with no offset.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void setCheckBoxState(boolean checked) {
        mSelectAll.setChecked(checked);
    }

    public void setPopopState(int state) {
        mState = state;
        // For example, state 1 with select disabled shows only download and delete, and state 0
        // shows upload and help.
        mSelectAll.setVisibility(state == 1 && mEnableSelect ? View.VISIBLE : View.GONE);
        mDownload.setVisibility(state == 1 || state == 3 ? View.VISIBLE : View.GONE);
        // Delete copies download's visibility, so this line must come after the download line.
        mDelete.setVisibility(mDownload.getVisibility());
        mUpload.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        mHelp.setVisibility(state == 0 || state == 2 ? View.VISIBLE : View.GONE);
    }
}

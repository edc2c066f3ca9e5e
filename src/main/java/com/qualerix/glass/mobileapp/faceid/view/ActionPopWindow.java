package com.qualerix.glass.mobileapp.faceid.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.qualerix.glass.mobileapp.appbase.widget.popwindows.BasePopupWindow;
import com.qualerix.glass.mobileapp.faceid.R;
import com.qualerix.glass.mobileapp.lib.base.util.SizeUtils;

/**
 * Bottom bar with a select-all checkbox and a delete action. Both are forwarded to the listener,
 * so setActionListen must be called before the user can touch either one.
 */
public class ActionPopWindow extends BasePopupWindow {

    private IActionPopWindlowListen mActionListen;
    /**
     * Computed once when the class loads.
     */
    private static final int POP_HEIGHT = SizeUtils.dp2px(60);

    private CheckBox mSelectBtn;
    private LinearLayout llDelete;
    private ImageButton ibDelete;
    /** True while changeState unchecks the box for a partial selection. */
    private boolean mQuietUncheck;

    public ActionPopWindow(Context context) {
        super(context);
    }

    public void setActionListen(IActionPopWindlowListen listen) {
        mActionListen = listen;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.faceid_activity_select_popup_window;
    }

    @Override
    protected void setPopupWindowConfig() {
        setHeight(POP_HEIGHT);
        setAnimationStyle(R.style.toggle_dialog_anim);
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundAlpha(1f);
    }

    @Override
    protected void initViews() {
        mSelectBtn = mRootView.findViewById(R.id.face_popup_window_select_cbox);
        // Also fires when changeState calls setChecked and the checked state actually changes, so
        // programmatic updates reach onActionSelectAll too, except the quiet uncheck of a
        // partial selection.
        mSelectBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!mQuietUncheck) mActionListen.onActionSelectAll(isChecked);
        });

        llDelete = mRootView.findViewById(R.id.face_popup_window_delete_btn);
        llDelete.setOnClickListener(v -> {
            mActionListen.onActionDelete();
        });

        ibDelete = mRootView.findViewById(R.id.ibDelete);
        // The icon reuses the row's click handler, so both views share one delete path.
        ibDelete.setOnClickListener(v -> {
            llDelete.callOnClick();
        });
        // Stays disabled until changeState reports at least one selected item.
        ibDelete.setEnabled(false);
    }

    public void show() {
        showAtLocation(Gravity.BOTTOM, 0, 0);
    }

    public void changeState(boolean selectAll, int selectedSize) {
        if (selectAll) {
            mSelectBtn.setTextColor(getColor(R.color.qualerix_main_color));
            mSelectBtn.setText(R.string.common_select_none);
            mSelectBtn.setChecked(true);
        } else {
            mSelectBtn.setTextColor(getColor(R.color.common_text_black_color));
            mSelectBtn.setText(R.string.common_select_all);
            // With nothing selected the box is unchecked. With a partial selection it is unchecked
            // without telling the listener, so the selection stays and the next tap selects all.
            if (selectedSize <= 0) {
                mSelectBtn.setChecked(false);
            } else {
                mQuietUncheck = true;
                mSelectBtn.setChecked(false);
                mQuietUncheck = false;
            }
        }
        // Example: selectAll false with selectedSize 0 disables delete; selectedSize 2 enables it.
        ibDelete.setEnabled(selectAll || selectedSize > 0);
    }
}

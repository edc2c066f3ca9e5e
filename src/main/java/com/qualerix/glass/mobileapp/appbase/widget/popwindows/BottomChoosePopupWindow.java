/*
 * Adds confirm and cancel buttons to the bottom message popup by supplying a layout that has both,
 * and acts as a DialogInterface so button listeners receive the popup itself, with cancel closing
 * it.
 */
package com.qualerix.glass.mobileapp.appbase.widget.popwindows;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.qualerix.glass.mobileapp.appbase.R;

/**
 * A BottomMessagePopupWindow with confirm and cancel buttons. A button without a listener closes
 * the popup.
 */
public class BottomChoosePopupWindow extends BottomMessagePopupWindow implements DialogInterface {

    public BottomChoosePopupWindow(Context context, int titleId, int contentId) {
        super(context, titleId, contentId);
    }

    @Override
    protected int getLayoutId() {
        // Returned during the base constructor, so the inherited title, content and
        // positive-button lookups find their views in this layout.
        return R.layout.common_bottom_choose_popup;
    }

    public BottomChoosePopupWindow setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setButton(R.id.btn_popup_positive, textId, listener, BUTTON_POSITIVE);
    }

    public BottomChoosePopupWindow setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setButton(R.id.btn_popup_negative, textId, listener, BUTTON_NEGATIVE);
    }

    private BottomChoosePopupWindow setButton(int viewId, int textId,
                                              DialogInterface.OnClickListener listener, int which) {
        TextView button = mRootView.findViewById(viewId);
        button.setText(textId);
        // Replaces any earlier click handler on the view, including the dismiss the parent set on
        // the positive button; a given listener has to close the popup itself.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            } else {
                dismiss();
            }
        });
        return this;
    }

    @Override
    public void cancel() {
        dismiss();
    }
}

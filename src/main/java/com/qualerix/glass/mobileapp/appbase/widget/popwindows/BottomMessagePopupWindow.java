/*
 * Shows a title and a message from string resources in a focusable bottom popup that dims the
 * activity to half and closes on its button or an outside touch.
 */
package com.qualerix.glass.mobileapp.appbase.widget.popwindows;

import android.content.Context;
import android.widget.TextView;

import com.qualerix.glass.mobileapp.appbase.R;

/**
 * A bottom popup with a title and a message, closed by its button or a touch outside.
 */
public class BottomMessagePopupWindow extends BasePopupWindow {
    /**
     * These lookups run after the base constructor has inflated the layout.
     */
    public BottomMessagePopupWindow(Context context, int titleId, int contentId) {
        super(context);
        ((TextView) mRootView.findViewById(R.id.tv_popup_title)).setText(titleId);
        ((TextView) mRootView.findViewById(R.id.tv_popup_content)).setText(contentId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_bottom_message_popup;
    }

    @Override
    protected void setPopupWindowConfig() {
        setFocusable(true);
        setOutsideTouchable(true);
        // Only stored here; the dimming is applied when the popup is shown.
        setBackgroundAlpha(0.5f);
    }

    @Override
    protected void initViews() {
        mRootView.findViewById(R.id.btn_popup_positive).setOnClickListener(v -> dismiss());
    }
}

/*
 * A confirmation dialog built entirely in its constructor from string resource ids. The positive
 * button runs the EnterClick, and the negative one only dismisses.
 */
package com.qualerix.glass.mobileapp.filemanager.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.qualerix.glass.mobileapp.filemanager.R;

/**
 * A question with OK and Cancel; OK calls the EnterClick.
 */
public class FIlemanagerBaseDialog extends AlertDialog {

    public interface EnterClick {
        void onEnterClick();
    }

    public FIlemanagerBaseDialog(Context context, int titleId, int messageId, EnterClick enterClick) {
        super(context);
        setTitle(titleId);
        setMessage(context.getString(messageId));
        // AlertDialog closes itself after a button press, so OK needs no dismiss call of its own.
        setButton(BUTTON_POSITIVE, context.getString(R.string.common_btn_ok), (dialog, which) -> enterClick.onEnterClick());
        setButton(BUTTON_NEGATIVE, context.getString(R.string.common_btn_cancel), (dialog, which) -> dismiss());
    }
}

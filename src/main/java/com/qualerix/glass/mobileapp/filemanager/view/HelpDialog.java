/*
 * A fixed help dialog whose title and message come from string resources; its single OK button
 * dismisses it.
 */
package com.qualerix.glass.mobileapp.filemanager.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.qualerix.glass.mobileapp.filemanager.R;

/**
 * How the file manager works, with an OK button.
 */
public class HelpDialog extends AlertDialog {

    public HelpDialog(Context context) {
        super(context);
        setTitle(R.string.fliemanager_help_title);
        setMessage(context.getString(R.string.fliemanager_help_msg));
        setButton(BUTTON_POSITIVE, context.getString(R.string.common_btn_ok), (dialog, which) -> dismiss());
    }
}

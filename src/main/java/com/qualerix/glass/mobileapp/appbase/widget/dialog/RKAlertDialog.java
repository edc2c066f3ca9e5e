/*
 * Hands out a plain support AlertDialog builder for the given context.
 */
package com.qualerix.glass.mobileapp.appbase.widget.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class RKAlertDialog {

    public static AlertDialog.Builder make(Context context) {
        return new AlertDialog.Builder(context);
    }
}

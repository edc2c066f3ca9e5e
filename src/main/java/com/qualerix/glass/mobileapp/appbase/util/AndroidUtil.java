/*
 * Opens another installed app by package name, returning false when the name is empty or the
 * package has no launch activity, true once the start is requested.
 */
package com.qualerix.glass.mobileapp.appbase.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class AndroidUtil {
    public static boolean startThirdApp(Context ctx, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // Needed because the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        return true;
    }
}

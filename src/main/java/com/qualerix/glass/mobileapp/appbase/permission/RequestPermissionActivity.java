package com.qualerix.glass.mobileapp.appbase.permission;

import android.app.Activity;

/**
 * 请求权限界面。
 */
public class RequestPermissionActivity extends Activity {
}

package com.qualerix.glass.mobileapp.account.presenter;

import android.text.TextUtils;

import com.qualerix.glass.mobileapp.account.activity.ResetPwdActivity;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;

public class ResetPwdPresenter extends QualerixActivityPresenter<ResetPwdActivity> {

    public ResetPwdPresenter(ResetPwdActivity activity) {
        super(activity);
    }

    public void login(String phoneNum, String pwd) {
        // Empty input only logs and returns, and the view is not told. Only the phone number is
        // logged, never the password.
        if (TextUtils.isEmpty(phoneNum)) {
            Logger.e("login phoneNum is null ");
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            Logger.e("login pwd is null");
            return;
        }
        Logger.d("phoneNum=" + phoneNum);
    }

    public void resetPassword(String phoneNum, String pwd, String scode) {

    }

}

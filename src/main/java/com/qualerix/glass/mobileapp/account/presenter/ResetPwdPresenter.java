/*
 * Resets a password with a verified code, then signs in with the new password. resetPassword asks
 * the account server and chains into login only on success; a server failure shows a toast.
 */
package com.qualerix.glass.mobileapp.account.presenter;

import android.text.TextUtils;

import com.qualerix.account.AccountServer;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.account.AccountModule;
import com.qualerix.glass.mobileapp.account.activity.ResetPwdActivity;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;
import com.qualerix.glass.mobileapp.lib.event.EventModuleFinish;

import org.greenrobot.eventbus.EventBus;

public class ResetPwdPresenter extends QualerixActivityPresenter<ResetPwdActivity> {

    public ResetPwdPresenter(ResetPwdActivity activity) {
        super(activity);
    }

    /**
     * Empty input or a failed sign-in returns silently. Only success navigates home and posts the
     * account-module finish event.
     */
    public void login(String phoneNum, String pwd) {
        if (TextUtils.isEmpty(phoneNum)) {
            Logger.e("login phoneNum is null ");
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            Logger.e("login pwd is null");
            return;
        }
        Logger.d("phoneNum=" + phoneNum);
        if (AccountModule.signIn(phoneNum, pwd)) {
            getActivity().Router("/home/index").navigation();
            EventBus.getDefault().post(new EventModuleFinish("account"));
        }
    }

    public void resetPassword(String phoneNum, String pwd, String scode) {
        if (AccountServer.getInstance().resetPassword(phoneNum, pwd, scode)) {
            login(phoneNum, pwd);
        } else {
            getActivity().showToastShort(R.string.account_reset_pwd_fail);
        }
    }

}

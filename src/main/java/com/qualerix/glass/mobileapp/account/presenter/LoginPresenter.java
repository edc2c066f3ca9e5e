/*
 * Validates login input, signs in through AccountModule, and on success opens the home page and
 * posts a finish event for the account module. Every path, including success, hides the loading
 * dialog and re-enables Next, so the activity's busy state is reset whatever the outcome.
 */
package com.qualerix.glass.mobileapp.account.presenter;

import android.text.TextUtils;

import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.account.AccountModule;
import com.qualerix.glass.mobileapp.account.activity.LoginActivity;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;
import com.qualerix.glass.mobileapp.lib.event.EventModuleFinish;

import org.greenrobot.eventbus.EventBus;

public class LoginPresenter extends QualerixActivityPresenter<LoginActivity> {

    private Boolean isNeedLoginCheck = false;

    public LoginPresenter(LoginActivity activity) {
        super(activity);
    }

    public void login(String phoneNum, String pwd) {
        if (TextUtils.isEmpty(phoneNum)) {
            Logger.e("login phoneNum is null ");
            getActivity().hideLoadingDialog();
            getActivity().setNextEnable();
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            Logger.e("login pwd is null");
            getActivity().hideLoadingDialog();
            getActivity().setNextEnable();
            return;
        }

        // While the flag is set, one call clears it and opens the double-check page instead of
        // signing in; the next call signs in normally.
        if (isNeedLoginCheck) {
            isNeedLoginCheck = false;
            getActivity().hideLoadingDialog();
            getActivity().routeToDoubleCheckPage();
            return;
        }
        if (AccountModule.signIn(phoneNum, pwd)) {
            checkBindDevice();
        } else {
            getActivity().hideLoadingDialog();
            getActivity().setNextEnable();
            getActivity().showToastShort(R.string.account_login_fail);
        }
    }

    /**
     * Despite the name, only navigates to the home page, resets the busy state and posts the
     * account finish event.
     */
    private void checkBindDevice() {
        getActivity().Router("/home/index").navigation();
        getActivity().hideLoadingDialog();
        getActivity().setNextEnable();
        EventBus.getDefault().post(new EventModuleFinish("account"));
    }

}

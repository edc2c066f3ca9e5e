/*
 * Completes registration with a code already checked on the previous screen, then signs the new
 * user in. registerUser calls the account server and, on success, reuses login with the same
 * credentials. login navigates home and posts the account-module finish event only when sign-in
 * succeeds.
 */
package com.qualerix.glass.mobileapp.account.presenter;

import android.text.TextUtils;

import com.qualerix.account.AccountServer;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.account.AccountModule;
import com.qualerix.glass.mobileapp.account.activity.RegisterPwdActivity;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;
import com.qualerix.glass.mobileapp.lib.event.EventModuleFinish;

import org.greenrobot.eventbus.EventBus;

public class RegisterPresenter extends QualerixActivityPresenter<RegisterPwdActivity> {

    private String areaCode;

    public RegisterPresenter(RegisterPwdActivity activity) {
        super(activity);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // Reads the extra that CheckScodeCommonPresenter puts under "area"; it stays null if the
        // extra is absent.
        areaCode = getIntent().getStringExtra("area");
    }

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
        // A failed sign-in after a successful registration shows no message.
        if (AccountModule.signIn(phoneNum, pwd)) {
            getActivity().Router("/home/index").navigation();
            EventBus.getDefault().post(new EventModuleFinish("account"));
        }
    }

    public void registerUser(String phoneNum, String pwd, String scode) {
        if (AccountServer.getInstance().register(phoneNum, pwd, scode)) {
            login(phoneNum, pwd);
        } else {
            getActivity().showToastShort(R.string.account_register_fail);
        }
    }

}

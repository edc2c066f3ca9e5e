/*
 * Password screen for a new account. It reuses the SetPwdActivity layout under the
 * account_register title, and its Next hands the number, the password and the checked code to
 * RegisterPresenter.registerUser.
 */
package com.qualerix.glass.mobileapp.account.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.account.presenter.RegisterPresenter;

/**
 * The new user's password.
 */
@Route(path = "/account/register")
public class RegisterPwdActivity extends SetPwdActivity<RegisterPresenter> {

    @Override
    protected RegisterPresenter initPresenter() {
        return new RegisterPresenter(this);
    }

    @Override
    protected int getTitleId() {
        return R.string.account_register;
    }

    @Override
    protected void onNext(String phoneNum, String pwd, String scode) {
        presenter.registerUser(phoneNum, pwd, scode);
    }
}

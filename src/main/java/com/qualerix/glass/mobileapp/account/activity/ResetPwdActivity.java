/*
 * Password screen for an existing account. It reuses the SetPwdActivity layout under the
 * account_reset_pwd title, and its Next hands the number, the new password and the checked code to
 * ResetPwdPresenter.resetPassword.
 */
package com.qualerix.glass.mobileapp.account.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.account.presenter.ResetPwdPresenter;

/**
 * A known user's new password.
 */
@Route(path = "/account/reset_pwd")
public class ResetPwdActivity extends SetPwdActivity<ResetPwdPresenter> {

    @Override
    protected ResetPwdPresenter initPresenter() {
        return new ResetPwdPresenter(this);
    }

    @Override
    protected int getTitleId() {
        return R.string.account_reset_pwd;
    }

    @Override
    protected void onNext(String phoneNum, String pwd, String scode) {
        presenter.resetPassword(phoneNum, pwd, scode);
    }
}

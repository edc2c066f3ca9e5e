/*
 * Collects the phone number and password and hands them to LoginPresenter, showing the loading
 * dialog and disabling Next until the presenter calls back. The register and forgot-password links
 * open the SMS code screen with the typed number, the fixed area code and isRegister set to true
 * or false.
 */
package com.qualerix.glass.mobileapp.account.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.account.presenter.LoginPresenter;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivity;

/**
 * Sign in with a phone number and a password; links to register and to reset the password, both
 * through the SMS code screen.
 */
@Route(path = "/account/login")
public class LoginActivity extends QualerixActivity<LoginPresenter> {
    /**
     * Sent with every SMS-code route; this screen has no field that changes it.
     */
    private static final String AREA_CODE = "86";
    private EditText mPhoneEdit;
    private EditText mPwdEdit;
    private Button mNextBtn;

    @Override
    public String moduleTag() {
        return "account";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_login;
    }

    @Override
    protected LoginPresenter initPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected void initView() {
        mPhoneEdit = findViewById(R.id.et_login_phone);
        mPwdEdit = findViewById(R.id.et_login_pwd);
        mNextBtn = findViewById(R.id.btn_login_next);
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
    }

    @Override
    protected void initListeners() {
        mNextBtn.setOnClickListener(v -> {
            // Next stays off until setNextEnable is called, so a double tap sends only one login.
            mNextBtn.setEnabled(false);
            showLoadingDialog();
            presenter.login(mPhoneEdit.getText().toString(), mPwdEdit.getText().toString());
        });
        findViewById(R.id.tv_login_register).setOnClickListener(v -> routeToScodePage(true));
        findViewById(R.id.tv_login_forget_pwd).setOnClickListener(v -> routeToScodePage(false));
    }

    public void setNextEnable() {
        mNextBtn.setEnabled(true);
    }

    /**
     * The sign-in must be confirmed with an SMS code to the number.
     */
    public void routeToDoubleCheckPage() {
        // Uses the same route as forgot password (isRegister false), so after the code check the
        // flow goes to the reset screen, not the register screen.
        routeToScodePage(false);
    }

    private void routeToScodePage(boolean isRegister) {
        // The number is read at tap time, so an empty field sends an empty phoneNum extra.
        Router("/account/check_scode").withString("phoneNum", mPhoneEdit.getText().toString())
                .withString("area", AREA_CODE).withBoolean("isRegister", isRegister).navigation();
    }
}

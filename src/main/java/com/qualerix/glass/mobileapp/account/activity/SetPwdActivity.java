/*
 * Shared password screen for registration and reset. A subclass supplies the presenter, the title
 * resource and onNext, while this class sets up the title bar with a back action and wires the
 * Next button. The number and the code are read from the intent each time Next is tapped.
 */
package com.qualerix.glass.mobileapp.account.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivity;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;
import com.qualerix.glass.mobileapp.appbase.widget.TitleBar;

/**
 * A password for the number whose SMS code was checked (extras "phoneNum" and "newScode"): the
 * register and reset-password screens.
 */
public abstract class SetPwdActivity<P extends QualerixActivityPresenter> extends QualerixActivity<P> {
    private EditText mPwdEdit;

    protected abstract int getTitleId();

    protected abstract void onNext(String phoneNum, String pwd, String scode);

    @Override
    public String moduleTag() {
        return "account";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_set_pwd;
    }

    @Override
    protected void initView() {
        mPwdEdit = findViewById(R.id.et_set_pwd);
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        TitleBar titleBar = findViewById(R.id.set_pwd_title_bar);
        titleBar.setTitle(getTitleId());
        // The back action only finishes this screen; no presenter call is made.
        titleBar.setLeftOnClickListener(v -> finish());
    }

    @Override
    protected void initListeners() {
        // The extras are read when the button is tapped, so a missing extra reaches onNext as
        // null.
        findViewById(R.id.btn_set_pwd_next).setOnClickListener(v -> onNext(getIntent().getStringExtra("phoneNum"),
                mPwdEdit.getText().toString(), getIntent().getStringExtra("newScode")));
    }
}

/*
 * Checks the SMS code sent to the intent's phone number and passes the entered code to
 * CheckScodeCommonPresenter. The resend control calls presenter.getSCode and Next calls
 * presenter.checkScode, both with the area code and number taken from the intent. Next is disabled
 * when tapped and comes back on only through setNextEnable or a text change. startTimerBtnTask,
 * getAreaCode and getPhoneNum are public hooks that the activity itself never calls.
 */
package com.qualerix.glass.mobileapp.account.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.account.presenter.CheckScodeCommonPresenter;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivity;

/**
 * The SMS code for the number in the intent ("phoneNum", "area"); "isRegister" picks the next
 * screen: register or reset the password.
 */
@Route(path = "/account/check_scode")
public class CheckScodeCommonActivity extends QualerixActivity<CheckScodeCommonPresenter> {
    private TextView mTimerBtn;
    private EditText mScodeEdit;
    private Button mNextBtn;
    private String mPhoneNum;
    private String mAreaCode;
    private boolean mIsRegister;
    /**
     * Null until the first countdown starts. onDestroy cancels it so that onTick and onFinish do
     * not touch the views after the activity is gone.
     */
    private CountDownTimer mTimer;

    @Override
    public String moduleTag() {
        return "account";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_check_scode;
    }

    @Override
    protected CheckScodeCommonPresenter initPresenter() {
        return new CheckScodeCommonPresenter(this);
    }

    @Override
    protected void initView() {
        mTimerBtn = findViewById(R.id.tv_scode_timer);
        mScodeEdit = findViewById(R.id.et_scode);
        mNextBtn = findViewById(R.id.btn_scode_next);
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        mPhoneNum = getIntent().getStringExtra("phoneNum");
        mAreaCode = getIntent().getStringExtra("area");
        // A missing extra reads as false, which is the reset-password path.
        mIsRegister = getIntent().getBooleanExtra("isRegister", false);
        ((TextView) findViewById(R.id.tv_scode_phone)).setText(getString(R.string.account_scode_sent_to, mPhoneNum));
    }

    @Override
    protected void initListeners() {
        // Resending uses the number and area code from the intent, not any user input.
        mTimerBtn.setOnClickListener(v -> presenter.getSCode(mAreaCode, mPhoneNum));
        mNextBtn.setOnClickListener(v -> {
            // Disabled before the request so that a second tap cannot send a second check while
            // one is pending; only setNextEnable or editing the code turns it back on.
            mNextBtn.setEnabled(false);
            presenter.checkScode(mScodeEdit.getText().toString(), mPhoneNum, mAreaCode, mIsRegister);
        });
        // Next is enabled only while a code is entered.
        mScodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mNextBtn.setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The resend button stays disabled for millis, showing the seconds left.
     */
    public void startTimerBtnTask(long millis) {
        mTimerBtn.setEnabled(false);
        mTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long left) {
                // (left + 999) / 1000 rounds up. With 59001 ms left it shows 60, and with 1 ms
                // left it shows 1, so the label never reads 0 while the timer still runs.
                mTimerBtn.setText(getString(R.string.account_scode_resend_in, (left + 999) / 1000));
            }

            @Override
            public void onFinish() {
                mTimerBtn.setEnabled(true);
                mTimerBtn.setText(R.string.account_scode_resend);
            }
        }.start();
    }

    public String getAreaCode() {
        return mAreaCode;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

    public void setNextEnable() {
        mNextBtn.setEnabled(true);
    }
}

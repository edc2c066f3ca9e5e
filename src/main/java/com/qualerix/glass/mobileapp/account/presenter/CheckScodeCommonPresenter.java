/*
 * Drives a phone verification-code screen. It requests a code, restores the resend countdown, and
 * checks the entered code before routing to registration or password reset. State lives in a
 * per-phone JSON entry in the default shared preferences, keyed by the phone number and read into
 * scodeBean by getOldScodeInfo. getSCode writes a fresh entry holding only a timestamp, and a
 * server-confirmed checkScode rewrites it with the time, the entered code and the check result.
 * onLoadData reads the entry to choose between resuming a countdown and sending a new code.
 */
package com.qualerix.glass.mobileapp.account.presenter;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.qualerix.account.AccountServer;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.account.activity.CheckScodeCommonActivity;
import com.qualerix.glass.mobileapp.account.bean.ScodeBean;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;
import com.qualerix.glass.mobileapp.lib.base.json.JSONHelper;
import com.qualerix.glass.mobileapp.lib.base.storage.DefaultSPHelper;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;

public class CheckScodeCommonPresenter extends QualerixActivityPresenter<CheckScodeCommonActivity> {

    /**
     * 上次校验验证码后，5分钟之内可以直接使用上次校验的验证码
     */
    public static final int FIVE_MINUTE = 300000;

    /**
     * Set only when a send succeeds in getSCode; checks never refresh it.
     */
    private long newScodeTime;

    /**
     * oldScode and newScode are set only after the server confirms a code, never on the cached
     * shortcut path.
     */
    private String oldScode;

    private String newScode;

    /**
     * Holds the last entry read by getOldScodeInfo. When parsing fails it keeps its previous
     * value, so it can be left over from an earlier read.
     */
    private ScodeBean scodeBean = null;

    public CheckScodeCommonPresenter(CheckScodeCommonActivity activity) {
        super(activity);
    }

    @Override
    public void onLoadData() {
        getOldScodeInfo();
        if (scodeBean != null) {
            long lastTimeMillis = scodeBean.getLastTimeMillis();
            long intervalTime = System.currentTimeMillis() - lastTimeMillis;
            // Example: a code sent 20000 ms ago gives a 40000 ms countdown and no new send. A
            // successful check rewrites the stored timestamp, so after a check the 60 s window
            // counts from that check.
            if (60000L > intervalTime) {
                // 已获取验证码后不足60秒，根据获取验证码的时间计算倒计时的值
                long nowTimeBtn = 60000L - intervalTime;
                Logger.d("lastSaveTime=" + lastTimeMillis + " nowTime=" + System.currentTimeMillis() + "  nowTimeBtn=" + nowTimeBtn);
                getActivity().startTimerBtnTask(nowTimeBtn);
                return;
            }
        }
        // Reached when scodeBean is null or 60000 ms or more have passed.
        getSCode(getActivity().getAreaCode(), getActivity().getPhoneNum());
    }

    private void getOldScodeInfo() {
        String lastInfo = DefaultSPHelper.getInstance().getString(getActivity().getPhoneNum());
        try {
            scodeBean = JSONHelper.fromJson(lastInfo, ScodeBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码
     * @param areaCode
     * @param phoneNum
     */
    public void getSCode(String areaCode, String phoneNum) {
        Logger.i("getSCode areaCode=" + areaCode + ", phoneNum=" + phoneNum);
        // On a failed send nothing is stored and no countdown starts, so the user can retry at
        // once.
        if (!AccountServer.getInstance().sendCode(areaCode, phoneNum)) {
            getActivity().showToastShort(R.string.account_scode_send_fail);
            return;
        }
        newScodeTime = System.currentTimeMillis();
        // Overwrites any earlier check result with nulls, so after a resend the five-minute
        // shortcut in checkScode cannot apply until a new server check succeeds.
        DefaultSPHelper.getInstance().put(phoneNum, new ScodeBean(newScodeTime, null, null).toJson());
        getActivity().startTimerBtnTask(60000L);
    }

    /**
     * 校验验证码
     */
    public void checkScode(String scode, String phoneNum, String areaCode, boolean isRegister) {
        // Empty input only logs; it neither shows a toast nor re-enables Next.
        if (TextUtils.isEmpty(scode) || TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(areaCode)) {
            Logger.e("check Scode soce or phoneNum or areaCode is null");
            return;
        }
        getOldScodeInfo();
        if (scodeBean != null) {
            String lastCheckScode = scodeBean.getLastCheckScode();
            // This local shadows the oldScode field, which the shortcut path leaves unchanged.
            String oldScode = scodeBean.getOldScode();
            long lastTimeMillis = scodeBean.getLastTimeMillis();
            long nowTime = System.currentTimeMillis();
            long intervalTime = nowTime - lastTimeMillis;
            // The shortcut needs a stored check result, an entry at most 300000 ms old
            // (inclusive), and an entered code equal to the stored old code. The stored check
            // result, not scode, is passed on as newScode.
            if (!TextUtils.isEmpty(lastCheckScode) && (intervalTime <= FIVE_MINUTE) &&
                    scode.equals(oldScode)) {
                Logger.d("lastCheckSocde=" + lastCheckScode + " lastTimeMillis=" +
                        lastTimeMillis + " currentTimeMillis=" + nowTime + " intervalTime=" +
                        intervalTime);
                routeToNextPage(isRegister, lastCheckScode, areaCode);
                getActivity().setNextEnable();
                return;
            }
        }
        // A null result from the server means the code was rejected. Example: if a code is
        // confirmed at time T, the same code entered again at T+200000 takes the shortcut above,
        // while at T+400000 it goes back to the server.
        String checked = AccountServer.getInstance().checkCode(phoneNum, scode);
        if (checked == null) {
            getActivity().showToastShort(R.string.account_scode_wrong);
            getActivity().setNextEnable();
            return;
        }
        oldScode = scode;
        newScode = checked;
        DefaultSPHelper.getInstance().put(phoneNum, new ScodeBean(System.currentTimeMillis(), scode, checked).toJson());
        routeToNextPage(isRegister, checked, areaCode);
        getActivity().setNextEnable();
    }

    /**
     * Both routes carry the same three extras; only the path depends on isRegister. The "area"
     * extra holds areaCode.
     */
    private void routeToNextPage(boolean isRegister, String lastCheckScode, String areaCode) {
        if (isRegister) {
            getActivity().Router("/account/register").withString("newScode",
                    lastCheckScode).
                    withString("phoneNum", getActivity().getPhoneNum()).
                    withString("area", areaCode).navigation();
        }else{
            getActivity().Router("/account/reset_pwd").withString("newScode",
                    lastCheckScode).
                    withString("phoneNum", getActivity().getPhoneNum()).
                    withString("area", areaCode).navigation();
        }
    }

    public long getNewScodeTime() {
        return newScodeTime;
    }

    public String getOldScode() {
        return oldScode;
    }

    public String getNewScode() {
        return newScode;
    }

}

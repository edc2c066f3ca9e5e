/*
 * Collects the Wi-Fi SSID and password for the glasses and passes them, with a BSSID when one is
 * known, to the QR screen through the router. The SSID field starts with the phone's connected
 * network, can be replaced from the Wi-Fi list screen, or is typed by hand in hotspot mode, where
 * the list button is hidden. A reconnect flag in the intent is passed on to the QR screen.
 */
package com.qualerix.glass.mobileapp.binderdevice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivity;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;
import com.qualerix.glass.mobileapp.appbase.widget.TitleBar;
import com.qualerix.glass.mobileapp.binderdevice.R;
import com.qualerix.glass.mobileapp.lib.base.wifi.WifiEngine;
import com.qualerix.glass.mobileapp.lib.entity.bean.WifiBean;

/**
 * The binder screen: the Wi-Fi the glasses should join (the phone's current one, one picked in
 * the Wi-Fi list, or, opened with "wifiHotspot", one typed by name) and its password; next opens
 * the QR screen. Opened with "wifiReconnect" it only moves bound glasses to another network.
 */
@Route(path = "/binder/index")
public class BinderActivity extends QualerixActivity<QualerixActivityPresenter> {
    /**
     * Request code matched in onActivityResult to take the Wi-Fi list's answer.
     */
    private static final int REQUEST_CHOOSE_WIFI = 1;

    private TitleBar mTitleBar;
    private EditText mSsidEdit;
    private EditText mPasswordEdit;
    private View mChooseWifiView;
    private View mNextBtn;
    /**
     * The phone's network when the screen opened; its BSSID goes with its SSID only.
     */
    private WifiBean mCurrentWifi;

    @Override
    protected int getLayoutId() {
        return R.layout.binder_activity_index;
    }

    @Override
    protected QualerixActivityPresenter initPresenter() {
        // No presenter; the screen does its work itself.
        return null;
    }

    @Override
    protected void initView() {
        mTitleBar = findViewById(R.id.binder_titleBar);
        mSsidEdit = findViewById(R.id.binder_wifi_ssid);
        mPasswordEdit = findViewById(R.id.binder_wifi_password);
        mChooseWifiView = findViewById(R.id.binder_wifi_choose);
        mNextBtn = findViewById(R.id.binder_next);
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        mTitleBar.setTitle(R.string.binder_title);
        // In hotspot mode no current network is read, so mCurrentWifi stays null and the BSSID
        // sent is always empty.
        if (getIntent().getBooleanExtra("wifiHotspot", false)) {
            mSsidEdit.setHint(R.string.binder_wifi_ssid_input_hint);
            mChooseWifiView.setVisibility(View.GONE);
        } else {
            // Null when the phone has no connected Wi-Fi; the field then stays empty.
            mCurrentWifi = WifiEngine.getInstance().getConnectWifiInfo();
            if (mCurrentWifi != null) {
                mSsidEdit.setText(mCurrentWifi.getSsid());
            }
        }
    }

    @Override
    protected void initListeners() {
        mTitleBar.setLeftOnClickListener(v -> finish());
        mChooseWifiView.setOnClickListener(v ->
                Router("/binder/wifi_list").navigation(this, REQUEST_CHOOSE_WIFI));
        mNextBtn.setOnClickListener(v -> onNextClick());
    }

    private void onNextClick() {
        String ssid = mSsidEdit.getText().toString();
        // Only the SSID is checked; the password may be empty.
        if (ssid.isEmpty()) {
            showToastShort(R.string.binder_wifi_ssid_empty);
            return;
        }
        // The BSSID belongs to the connected network only: if the user kept its SSID it is sent,
        // and if the SSID was changed or typed, an empty string goes instead.
        String bssid = mCurrentWifi != null && ssid.equals(mCurrentWifi.getSsid())
                ? mCurrentWifi.getBssid() : "";
        Postcard postcard = Router("/binder/wifi_qr")
                .withString("wifiSSID", ssid)
                .withString("wifiBSSID", bssid)
                .withString("wifiPassword", mPasswordEdit.getText().toString());
        // The extra is read as a boolean but forwarded as the string "reconnect".
        if (getIntent().getBooleanExtra("wifiReconnect", false)) {
            postcard.withString("wifiReconnect", "reconnect");
        }
        postcard.navigation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the current SSID untouched.
        if (requestCode == REQUEST_CHOOSE_WIFI && resultCode == Activity.RESULT_OK && data != null) {
            mSsidEdit.setText(data.getStringExtra("wifiSSID"));
        }
    }

    @NonNull
    @Override
    public String moduleTag() {
        return "device";
    }
}

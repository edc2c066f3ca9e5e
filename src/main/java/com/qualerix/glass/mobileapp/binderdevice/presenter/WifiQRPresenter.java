package com.qualerix.glass.mobileapp.binderdevice.presenter;

import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;
import com.qualerix.glass.mobileapp.binderdevice.activity.WifiQRActivity;

/**
 * Presenter of the QR screen; the screen does its work itself.
 */
public class WifiQRPresenter extends QualerixActivityPresenter<WifiQRActivity> {

    public WifiQRPresenter(WifiQRActivity activity) {
        super(activity);
    }
}

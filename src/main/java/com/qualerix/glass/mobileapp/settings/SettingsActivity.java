/*
 * Settings screen that shows bind, switch or unbind rows and a login section according to the
 * stored server address and the application's login requirement. Switching or unbinding first asks
 * for confirmation. It then calls the unbind HTTP request off the main thread. On success it
 * clears the address, stops the socket, posts EventDeviceBind(false), navigates away and finishes.
 * The screen subscribes to EventBus only between onResume and onPause, so disconnect events are
 * handled only while it is in the foreground.
 */
package com.qualerix.glass.mobileapp.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.QualerixApplication;
import com.qualerix.glass.mobileapp.account.AccountModule;
import com.qualerix.glass.mobileapp.appbase.QualerixConstant;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivity;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;
import com.qualerix.glass.mobileapp.appbase.widget.TitleBar;
import com.qualerix.glass.mobileapp.lib.base.http.HttpRequest;
import com.qualerix.glass.mobileapp.lib.base.storage.DefaultSPHelper;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;
import com.qualerix.glass.mobileapp.lib.event.EventDeviceBind;
import com.qualerix.glass.mobileapp.lib.event.EventDeviceDisconnect;
import com.qualerix.socket.udp.SocketManager;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Which device rows show depends on whether a server address is stored under
 * "qualerix_glass_server_address". An empty value counts as no bound device.
 */
@Route(path = "/settings/index")
public class SettingsActivity extends QualerixActivity {
    private TitleBar mTitleBar;
    private TextView mAccountInfo;
    private TextView mAppVersion;
    private ViewGroup mSetWifiLayout;
    private ViewGroup mReconnectLayout;
    private ViewGroup mDisconnectLayout;
    private ViewGroup mLoginLayout;
    private RelativeLayout rlAccount;
    private RelativeLayout rlPwd;
    private TextView tvLoginOut;
    private ImageView mTipImage;
    private int mTotalUnbindCount = 0;
    private int mCurrentUnBindCount = 0;

    @Override
    public String moduleTag() {
        return "settings";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity_index;
    }

    /**
     * No presenter is used, so all of this screen's work is done in the activity itself.
     */
    @Override
    protected QualerixActivityPresenter initPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        // initVariables and the click handlers use these views, so these lookups must run before
        // them.
        mTitleBar = findViewById(R.id.settings_activity_titleBar);
        mAccountInfo = findViewById(R.id.tvAccountInfo);
        mAppVersion = findViewById(R.id.tvAppVersion);
        mSetWifiLayout = findViewById(R.id.rlBindDevice);
        mReconnectLayout = findViewById(R.id.rlSwitchDevice);
        mDisconnectLayout = findViewById(R.id.rlUnBindDevice);
        tvLoginOut = findViewById(R.id.tvLoginOut);
        rlAccount = findViewById(R.id.rlAccount);
        rlPwd = findViewById(R.id.rlPwd);
        mTipImage = findViewById(R.id.tvAppUpgradeImg);
        mLoginLayout = findViewById(R.id.ll_setting_login_layout);
        // Tapping the version label asks the Bugly Beta module to check for an upgrade.
        mAppVersion.setOnClickListener(v -> checkVersionUpgrade());
    }

    private void checkVersionUpgrade() {
        Beta.checkUpgrade(false, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs each time the screen returns. Registering an already registered subscriber
        // makes EventBus throw, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        UpgradeInfo info = Beta.getUpgradeInfo();
        // Any pending upgrade info from Bugly shows the tip image. None hides it.
        if (info != null) {
            mTipImage.setVisibility(View.VISIBLE);
        } else {
            mTipImage.setVisibility(View.GONE);
        }
        String lastServerAddress = DefaultSPHelper.getInstance().getString("qualerix_glass_server_address");
        // The login section shows only when login is required and an address is stored. For
        // example, isNeedLogin true with an empty address still hides it.
        if (!QualerixApplication.getInstance().isNeedLogin() || TextUtils.isEmpty(lastServerAddress)) {
            mLoginLayout.setVisibility(View.GONE);
        } else {
            mLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so onDeviceDisconnect is not called while
        // the screen is paused.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initVariables(Bundle saveInstanceState) {
        this.mTitleBar.setTitle(R.string.settings_title);
        this.mTitleBar.setLeftOnClickListener(v -> finish());
        // The account and password rows are hidden in every case here.
        rlAccount.setVisibility(View.GONE);
        rlPwd.setVisibility(View.GONE);
        tvLoginOut.setTextColor(getCompatColor(R.color.qualerix_main_color));
        tvLoginOut.setText(getString(R.string.account_login_txt));
        // The version label is built from two fixed strings joined by a hyphen, not read from
        // package info.
        mAppVersion.setText(String.format("%s-%s", "1.0.5", "2020.12.03"));
        String lastServerAddress = DefaultSPHelper.getInstance().getString("qualerix_glass_server_address");
        // This only makes rows visible and never hides one. An empty or missing address shows the
        // bind row, and a stored one shows the switch and unbind rows.
        if (TextUtils.isEmpty(lastServerAddress)) {
            mSetWifiLayout.setVisibility(View.VISIBLE);
        } else {
            mReconnectLayout.setVisibility(View.VISIBLE);
            mDisconnectLayout.setVisibility(View.VISIBLE);
        }
        this.mTotalUnbindCount = this.mCurrentUnBindCount = 0;
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Dispatches on the clicked view's id. The password row opens the phone edit route in
     * change-password mode, and the bind row opens the binder with wifiReconnect set. The switch
     * and unbind rows only open a confirmation dialog. Other ids are ignored.
     */
    public void onPreferenceClicked(View v) {
        switch (v.getId()) {
            case R.id.rlPwd:
                Router("/account/edit_phone_num").withBoolean("key_change_pwd", true).withString("key_router_from", "/account/reset_pwd").navigation();
                break;
            case R.id.rlBindDevice:
                Router("/binder/index").withBoolean("wifiReconnect", true).navigation();
                break;
            case R.id.rlSwitchDevice:
                showSwitchbindDialog();
                break;
            case R.id.rlUnBindDevice:
                showUnbindDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Confirming calls unBindUniqueId(false), which after a successful unbind opens the binder
     * screen instead of home.
     */
    public void showSwitchbindDialog() {
        Logger.i("showSwitchbindDialog is called");
        makeAlertDialog().setTitle(R.string.setting_warning_unbinde_device_title).setMessage(R.string.setting_warning_unbinde_device_message).setPositiveButton(getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unBindUniqueId(false);
            }
        }).setNegativeButton(getString(R.string.common_btn_cancel), null).create().show();
    }

    /**
     * Confirming calls unBindUniqueId(true), which after a successful unbind shows a success toast
     * and opens home.
     */
    public void showUnbindDialog() {
        Logger.i("showUnbindDialog is called");
        makeAlertDialog().setTitle(R.string.settings_unbind_tips).setMessage(R.string.settings_unbind_message).setPositiveButton(getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unBindUniqueId(true);
            }
        }).setNegativeButton(getString(R.string.common_btn_cancel), null).create().show();
    }


    private void unBindMasterId() {
        addDisposable(Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                // Only an exact "success" reply completes the stream. Any other reply ends
                // subscribe without an event, and every observer callback below is empty.
                String response = HttpRequest.getInstance().getStringResponse(QualerixConstant.REQUEST_UNBIND_MASTER_ID);
                Logger.i("[dev_a] response: " + response);
                if (!TextUtils.isEmpty(response) && response.equals("success")) {
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Void>() {
            @Override
            public void onNext(Void data) {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        }));
    }

    private void unBindUniqueId(boolean isGotoHome) {
        // The blocking request runs on the io scheduler, and the result callbacks run on the main
        // thread, where they can touch views.
        addDisposable(Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                // Observable.create turns an exception thrown by this call into onError, so
                // network failures take the same path as a bad reply.
                String response = HttpRequest.getInstance().getStringResponse(QualerixConstant.REQUEST_UNBIND_UNIQUE_ID);
                Logger.i("[dev_a] response: " + response);
                // The check is exact and case-sensitive. Null, empty or any other text, such as
                // "Success", leads to onError.
                if (!TextUtils.isEmpty(response) && response.equals("success")) {
                    e.onComplete();
                } else {
                    // Emitting onError after disposal would send the error to RxJava's global
                    // handler, so it is skipped once disposed.
                    if (!e.isDisposed()) {
                        e.onError(new Throwable(""));
                    }
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Void>() {
            @Override
            public void onNext(Void data) {
            }

            @Override
            public void onError(Throwable e) {
                // The toast is the only effect of a failure. Rows, the stored address and the
                // socket stay as they were.
                showToastShort(R.string.settings_reset_unbind_fail);
            }

            @Override
            public void onComplete() {
                // The rows are reset to the unbound layout. INVISIBLE keeps their space, unlike
                // the GONE used elsewhere.
                mSetWifiLayout.setVisibility(View.VISIBLE);
                mReconnectLayout.setVisibility(View.INVISIBLE);
                mDisconnectLayout.setVisibility(View.INVISIBLE);
                if (isGotoHome) {
                    showToastShort(R.string.settings_reset_unbind_success);
                    Router("/home/index").navigation();
                } else {
                    Router("/binder/index").navigation();
                }
                // Removing the address makes this screen's later checks treat the device as
                // unbound. It happens after navigation is requested but before finish.
                DefaultSPHelper.getInstance().remove("qualerix_glass_server_address");
                SocketManager.getInstance().stop();
                // Subscribers learn through the bus that binding has ended, after the socket has
                // been stopped.
                EventBus.getDefault().post(new EventDeviceBind(false));
                finish();
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnect(EventDeviceDisconnect message) {
        Logger.d("[dev_b]: onDeviceDisconnect  message=" + message);
        if (mLoginLayout != null) {
            mLoginLayout.setVisibility(View.GONE);
        }
    }

    public void onExitClick(View v) {
        String lastServerAddress = DefaultSPHelper.getInstance().getString("qualerix_glass_server_address");
        // Uses the same test as onResume. When no login is needed or no address is stored, the
        // button just closes the screen. Otherwise a confirmation dialog leads to logout.
        if (!QualerixApplication.getInstance().isNeedLogin() || TextUtils.isEmpty(lastServerAddress)) {
            finish();
        } else {
            makeAlertDialog().setTitle(R.string.settings_logout).setMessage(R.string.settings_logout_message).setPositiveButton(getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                }
            }).setNegativeButton(getString(R.string.common_btn_cancel), null).create().show();
        }
    }

    private void logout() {
        // Logout is left entirely to AccountModule. This activity is not finished here.
        AccountModule.logout();
    }
}

/*
 * Turns Wi-Fi credentials passed in the starting Intent into a QR code image for a device to scan,
 * and leaves this screen when the device reports a link. initVariables checks the extras, picks
 * normal or reconnect mode, asks for READ_PHONE_STATE, posts EvenStartUDP and registers with
 * EventBus. The QR image is built only after the permission is granted, and a denial closes the
 * screen. In normal mode deviceLinkSuccess posts EventModuleFinish and returns to the home route;
 * reconnect mode ignores it and shows an exit button instead. onDestroy deletes the generated
 * image file and unregisters from EventBus.
 */
package com.qualerix.glass.mobileapp.binderdevice.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivity;
import com.qualerix.glass.mobileapp.binderdevice.R;
import com.qualerix.glass.mobileapp.binderdevice.presenter.WifiQRPresenter;
import com.qualerix.glass.mobileapp.binderdevice.utils.Util;
import com.qualerix.glass.mobileapp.lib.base.imageload.ImageLoad;
import com.qualerix.glass.mobileapp.lib.base.imageload.SimpleImageView;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;
import com.qualerix.glass.mobileapp.lib.base.util.QRUtils;
import com.qualerix.glass.mobileapp.lib.entity.bean.DeviceBinderData;
import com.qualerix.glass.mobileapp.lib.event.EvenStartUDP;
import com.qualerix.glass.mobileapp.lib.event.EventDeviceBind;
import com.qualerix.glass.mobileapp.lib.event.EventModuleFinish;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

@Route(path = "/binder/wifi_qr")
public class WifiQRActivity extends QualerixActivity<WifiQRPresenter> implements EasyPermissions.PermissionCallbacks {

    private SimpleImageView qrImageView;
    private Button qrExitBtn;
    /**
     * Name of the generated QR file, set only after the image exists; onDestroy uses it to delete
     * the file.
     */
    private String qrFileName;
    /**
     * Set once in initVariables before the permission request, so it is fixed by the time
     * createQRImage and deviceLinkSuccess read it.
     */
    private boolean isReconnect = false;
    /**
     * Used both to request the permission and to check it again in onPermissionsGranted.
     */
    private final String[] all_perms = new String[]{Manifest.permission.READ_PHONE_STATE};

    @Override
    protected int getLayoutId() {
        return R.layout.binder_activity_wifi_qr;
    }

    @Override
    protected WifiQRPresenter initPresenter() {
        return new WifiQRPresenter(this);
    }

    @Override
    protected void initView() {
        qrImageView = findViewById(R.id.binder_qr_image);
        qrExitBtn = findViewById(R.id.binder_qr_exit);

    }

    @Override
    protected void initVariables(final Bundle savedInstanceState) {
        //wifi备份信息check
        if (!getIntent().getExtras().containsKey("wifiSSID") || !getIntent().getExtras().containsKey("wifiBSSID")
            || !getIntent().getExtras().containsKey("wifiPassword")) {
            // All three credentials go into the QR payload. If any is missing, the screen closes
            // before it asks for permissions or registers with EventBus.
            Logger.e("The Intent is invalid!!!");
            showToastShort(R.string.binder_wifi_qr_initial_failed);
            finish();
            return;
        }

        // Reconnect mode is chosen only when the wifiReconnect extra equals "reconnect", ignoring
        // case. Any other value gives normal mode with the exit button hidden.
        if (getIntent().getExtras().containsKey("wifiReconnect")
            && getIntent().getStringExtra("wifiReconnect").equalsIgnoreCase("reconnect")) {
            isReconnect = true;
            qrExitBtn.setVisibility(View.VISIBLE);
            qrExitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The only way out in reconnect mode apart from back, because
                    // deviceLinkSuccess does nothing in this mode.
                    Router("/home/index").navigation();
                    finish();
                }
            });
        } else {
            qrExitBtn.setVisibility(View.GONE);
        }

        // The QR code is created from onPermissionsGranted rather than here, so nothing is shown
        // until READ_PHONE_STATE is held.
        EasyPermissions.requestPermissions(this, getString(R.string.binder_request_permission),
                                           0, all_perms);

        //通知udp开始发送广播,注册事件
        EventBus.getDefault().post(new EvenStartUDP());
        // EventBus throws when the same object registers twice, hence the check. It also requires
        // the class to declare a @Subscribe method, which onDeviceMatchChange provides.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both checks cover the early exits in initVariables and createQRImage, where no file was
        // made or no registration happened.
        if (!TextUtils.isEmpty(qrFileName)) {
            QRUtils.deleteQRFile(qrFileName);
        }
        // 注销绑定事件
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMatchChange(EventDeviceBind eventDeviceBind) {
    }

    /**
     * In normal mode, announces the end of the "device" module, opens the home route and closes
     * this screen.
     */
    public void deviceLinkSuccess() {
        if (isReconnect) {
            return ;
        }

        Logger.d("The device link succeed.");
        //绑定成功，发送模块运行结束事件，跳回主界面。
        EventBus.getDefault().post(new EventModuleFinish("device"));
        Router("/home/index").navigation();
        finish();
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Renders the payload's toString() into a QR file and loads it into the image view with
     * rounded corners. A null file means creation failed; the screen then closes with a toast and
     * qrFileName stays unset.
     */
    private void createQRImage() {
        //开始生成二维码
        DeviceBinderData deviceBinderDataBean = new DeviceBinderData();
        // Reconnect payloads carry only the SSID, BSSID and password, without the SN-based ID or
        // the TS timestamp.
        if (!isReconnect) {
            Logger.e("Reconnect, not need set the masterID");
            deviceBinderDataBean.setID(Util.getSN(getApplicationContext()));
            deviceBinderDataBean.setTS(System.currentTimeMillis());
        }
        deviceBinderDataBean.setS(getIntent().getStringExtra("wifiSSID"));
        deviceBinderDataBean.setB(getIntent().getStringExtra("wifiBSSID"));
        deviceBinderDataBean.setP(getIntent().getStringExtra("wifiPassword"));

        File qrFile = QRUtils.createQRCode(deviceBinderDataBean.toString(), 1000, 2);
        if (null == qrFile) {
            showToastShort(R.string.binder_wifi_qr_create_img_failed);
            finish();
            return ;
        }
        // the bean carries the wifi password, so it is not logged
        Logger.d("[jd] createQRImage qrFile=" + qrFile.getAbsolutePath()
                 + ", qrImageView=" + qrImageView);
        ImageLoad.load(qrFile).radius(6).into(qrImageView);
        qrFileName = qrFile.getName();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The callback can report a partial grant, so the full set is checked again before the
        // image is built.
        boolean isPermissionOk = EasyPermissions.hasPermissions(this, all_perms);
        if (isPermissionOk) {
            createQRImage();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial closes the screen, since the QR code is never built without the permission.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @NonNull
    @Override
    public String moduleTag() {
        // Same tag as the EventModuleFinish posted in deviceLinkSuccess.
        return "device";
    }
}

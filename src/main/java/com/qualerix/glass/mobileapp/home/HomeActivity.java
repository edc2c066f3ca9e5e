/*
 * Drives the home screen of the glasses companion app. It finds a paired device over UDP, opens a
 * WebSocket to the server address that device reports, and switches the screen between an unbound
 * layout and a device panel. The UDP callback accepts only a ConnectionMessage whose unique id
 * matches this phone's SN and whose timestamp is not older than the stored pairing time. The
 * WebSocket listener then updates the UI, saves the server address and starts a 3-second wake
 * loop. Disconnects and unbind events tear the socket down and restart UDP discovery.
 * isWebSocketInitiated, mConnectionMessage and mHandler are shared across these paths.
 */
package com.qualerix.glass.mobileapp.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.QualerixApplication;
import com.qualerix.glass.mobileapp.appbase.QualerixConstant;
import com.qualerix.glass.mobileapp.appbase.mvp.RKActivityManager;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivity;
import com.qualerix.glass.mobileapp.appbase.widget.CircleProgress;
import com.qualerix.glass.mobileapp.appbase.widget.RippleBackground;
import com.qualerix.glass.mobileapp.appbase.widget.dialog.MessageDialog;
import com.qualerix.glass.mobileapp.appbase.widget.popwindows.BottomChoosePopupWindow;
import com.qualerix.glass.mobileapp.appbase.widget.popwindows.BottomMessagePopupWindow;
import com.qualerix.glass.mobileapp.appbase.widget.toast.CenterToast;
import com.qualerix.glass.mobileapp.binderdevice.utils.Util;
import com.qualerix.glass.mobileapp.home.bean.CardItem;
import com.qualerix.glass.mobileapp.lib.base.http.HttpRequest;
import com.qualerix.glass.mobileapp.lib.base.storage.DefaultSPHelper;
import com.qualerix.glass.mobileapp.lib.base.thread.ThreadPoolHelper;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;
import com.qualerix.glass.mobileapp.lib.base.wifi.WifiEngine;
import com.qualerix.glass.mobileapp.lib.entity.bean.WifiBean;
import com.qualerix.glass.mobileapp.lib.event.EvenStartUDP;
import com.qualerix.glass.mobileapp.lib.event.EventDeviceBind;
import com.qualerix.glass.mobileapp.lib.event.EventDeviceDisconnect;
import com.qualerix.glass.mobileapp.lib.event.EventQualerixUserLogin;
import com.qualerix.glass.mobileapp.lib.event.EventUserLogin;
import com.qualerix.glass.mobileapp.util.StorageUtils;
import com.qualerix.socket.QualerixWebSocketClientManager;
import com.qualerix.socket.udp.SocketManager;
import com.qualerix.socket.udp.callback.IClientCallback;
import com.qualerix.socket.udp.message.ConnectionMessage;
import com.qualerix.socket.udp.message.base.IMessage;
import com.qualerix.socket.websocket.interfaces.SimpleListener;
import com.qualerix.socket.websocket.interfaces.SocketListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.WebSocket;

/**
 * 首页
 */

@Route(path = "/home/index")
public class HomeActivity extends QualerixActivity<HomePresenter> {
    private static final int BIND_MASTER_RETRY_TIMES = 3;

    private RelativeLayout mBindDeviceCard;
    private ImageView mQualerixGlassView;
    private LinearLayout mConnectHelpLayout;
    private ConstraintLayout mDeviceInfoLayout;

    private TextView mTextYouMaybeneed;

    private RecyclerView mHomeRecyclerView;

    private HomeCardListAdapter mAdapter;

    private ArrayList<CardItem> mCardItemList = new ArrayList<>();
    private CardItem connectWifi, fileManager, faceIdManager;
    private LinearLayout mGoAbout;

    private TextView mCurrentTitle;  //标题文字
    private BottomChoosePopupWindow mBottomChoosePopupWindow;
    private BottomMessagePopupWindow mBottomMessagePopupWindow;

    private TextView mStorageUsageTitleTv;
    private TextView mStorageUsageTv;
    private CircleProgress mStorageUsageView;
    /**
     * Starts at Integer.MAX_VALUE, so the file-manager and face-id cards are allowed until
     * checkDeviceHttpVersion stores a real value. That value is the parsed response, or 0 if the
     * response isn't numeric.
     */
    private int mDeviceHttpVersion = Integer.MAX_VALUE;

    /**
     * Last accepted discovery reply. updateDeviceStatus(true), the wake loop and the card handlers
     * all read it, so it must be set before any of them run with a bound device.
     */
    private ConnectionMessage mConnectionMessage;
    private Handler mHandler = new Handler();
    private int mBindRetryTimes = 0;

    /**
     * Guards against opening a second WebSocket. It is set before the client is created and
     * cleared only in destroyWebSocket. It is volatile because the UDP callback, the network
     * receiver and the main thread all read it.
     */
    private volatile boolean isWebSocketInitiated = false;
    private MessageDialog mOtaTipDialog;

    @Override
    protected HomePresenter initPresenter() {
        return new HomePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields must be assigned before the updateDeviceStatus(false) call below,
        // because that method dereferences them.
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initUDP();

        updateDeviceStatus(false);

        // A zero timestamp means this phone has no pairing time yet. Seeding it with the current
        // time means only devices announcing an equal or later timestamp are accepted in
        // mClientCallback.
        if (Util.getPairTimestamp() == 0) {
            Util.savePairTimestamp(System.currentTimeMillis());
        }

        registerBroadcastReceiver();
    }

    private void initUDP() {
        Logger.d("[zzk] -----initUDP");
        // The callback is set before start so the first discovery replies are not lost. A second
        // call, from onStartUDP or onWSDisconnected, replaces the callback and starts the client
        // again.
        SocketManager.getInstance().setClientCallback(mClientCallback);
        SocketManager.getInstance().start(getApplicationContext(), SocketManager.SocketMode.CLIENT);
    }

    private void sendWakeMessage() {
        // Reschedules itself on every run, so the loop only stops when
        // removeCallbacksAndMessages(null) runs in onWSDisconnected or onDestroy. Each tick also
        // refreshes the bound UI from mConnectionMessage while the socket flag is set.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QualerixWebSocketClientManager.getInstance().send("{\"code\": 1500, \"wake\": true}");
                sendWakeMessage();

                if (isWebSocketInitiated) {
                    updateDeviceStatus(true);
                }
            }
        }, 3000L);
    }

    private void initWebSocket(ConnectionMessage connectionMessage) {
        Logger.d("[zzk] initWebSocket isWebSocketInitiated: " + isWebSocketInitiated + "\n\n");
        // Both a repeated UDP broadcast and a network-change broadcast can reach here for the same
        // device. The flag makes every call after the first a no-op until destroyWebSocket clears
        // it.
        if (isWebSocketInitiated) {
            return;
        }
        isWebSocketInitiated = true;
        QualerixWebSocketClientManager.getInstance().initWebSocket(getApplicationContext(),
                "ws://" + connectionMessage.getHttpServer() + ":" + connectionMessage.getPort());
        QualerixWebSocketClientManager.getInstance().addListener(mWebSocketListener);
    }

    private void destroyWebSocket() {
        Logger.d("[zzk] destroyWebSocket");
        // Safe to call repeatedly: the listener removal and client destroy run only while the flag
        // is set.
        if (isWebSocketInitiated) {
            isWebSocketInitiated = false;
            QualerixWebSocketClientManager.getInstance().removeListener(mWebSocketListener);
            QualerixWebSocketClientManager.getInstance().destroy();
        }
    }

    private void checkGPSStatus() {
        // The location check applies only on Android 8.0 and later with Wi-Fi switched on. On
        // older versions, or with Wi-Fi off, no prompt appears.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Android O之前默认不需要开启GPS
            return;
        }

        if (!WifiEngine.getInstance().getWifiState()) {
            // WiFi关闭，不做检测
            return;
        }

        // 如果WiFi开启，检查是否需要开启GPS
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        boolean gpsSwitch = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // GPS开关
        boolean networkSwitch = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);// 网络定位开关

        // The prompt appears if either the GPS or the network provider is off. The check runs on
        // every onResume, so it reappears each time the user returns without enabling both.
        if (!gpsSwitch || !networkSwitch) {
            // 弹框提示用户开启GPS和网络定位
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setMessage(R.string.home_open_gps_tip).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkGPSStatus();
        // Posted on every resume so other subscribers can refresh login state whenever the home
        // screen returns to the foreground.
        EventBus.getDefault().post(new EventUserLogin());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops UDP discovery, closes the WebSocket and drops pending wake ticks. Any of these
        // left running would keep calling back into a destroyed activity.
        SocketManager.getInstance().stop();
        destroyWebSocket();
        mHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unRegisterBroadcastReceiver();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMatchChange(EventDeviceBind message) {
        Logger.d("[zzk]: updateDevice: onDeviceStatusChange  message=" + message);
        updateDeviceStatus(message.isBind());

        if (!message.isBind()) {
            Util.resetPairInfo();
            destroyWebSocket();

            mBindRetryTimes = 0;
        }
    }

    @Subscribe
    public void onStartUDP(EvenStartUDP udp) {
        Logger.i("[zzk] onStartUDP");
        initUDP();
    }


    private IClientCallback mClientCallback = new IClientCallback() {


        @Override
        public void onStatusChange(SocketManager.SocketStatus socketStatus) {
            Logger.d("IClientCallback onStatusChange: " + socketStatus);
        }

        @Override
        public void onReceive(IMessage ackMessage) {
            Logger.d("IClientCallback onReceive: " + ackMessage);
            if (ackMessage instanceof ConnectionMessage) {
                String sn = Util.getSN(getApplicationContext());
                long localTime = Util.getPairTimestamp();
                Logger.d("[zzk] phoneSN: " + sn + " localTime: " + localTime);

                if (sn.equals(((ConnectionMessage) ackMessage).getUniqueId())) {
                    // Example: with a stored time of 1000, a reply stamped 1200 is accepted and
                    // 1200 becomes the stored time. A reply stamped 800 triggers an unbind request
                    // to that device instead.
                    if (localTime <= ((ConnectionMessage) ackMessage).getTimestamp()) {
                        //  时间戳不早于本地配对时间才允许连接设备
                        if (localTime < ((ConnectionMessage) ackMessage).getTimestamp()) {
                            Util.savePairTimestamp(((ConnectionMessage) ackMessage).getTimestamp());
                        }
                        // initWebSocket is called before the field is assigned. Code reached from
                        // the socket listener sees the reply only after this statement finishes.
                        initWebSocket((ConnectionMessage) ackMessage);
                        mConnectionMessage = (ConnectionMessage) ackMessage;
                    } else {
                        // 设备的配对时间早于本地，解绑该设备
                        unBindInvalidDevice(((ConnectionMessage) ackMessage).getHttpServer());
                    }
                }
            }
        }
    };

    /**
     * The true branch needs a non-null mConnectionMessage, a serial of at least six characters and
     * a non-null OTA version. Otherwise the field reads, substring or split below throw.
     */
    private void updateDeviceStatus(boolean isDeviceBind) {
        if (!isDeviceBind) {
            mBindDeviceCard.setVisibility(View.VISIBLE);
            mTextYouMaybeneed.setVisibility(View.VISIBLE);
            mConnectHelpLayout.setVisibility(View.VISIBLE);
            removeExtraMenus();
            mCurrentTitle.setText("");
            mDeviceInfoLayout.setVisibility(View.GONE);
        } else {
            mConnectHelpLayout.setVisibility(View.GONE);
            mTextYouMaybeneed.setVisibility(View.GONE);
            mDeviceInfoLayout.setVisibility(View.VISIBLE);
            long storageUsed = mConnectionMessage.getStorageUsed();
            long storageTotal = mConnectionMessage.getStorageTotal();
            // A device reporting 0/0 storage hides the usage text instead of dividing by zero.
            if (storageUsed == 0 && storageTotal == 0) {
                mStorageUsageTitleTv.setVisibility(View.GONE);
                mStorageUsageTv.setVisibility(View.GONE);
                mStorageUsageView.setValue(0);
            } else {
                mStorageUsageTitleTv.setVisibility(View.VISIBLE);
                mStorageUsageTv.setVisibility(View.VISIBLE);
                // Percentage is computed as a float. Example: 8 GB used of 32 GB gives 25.
                mStorageUsageView.setValue(storageUsed * 100f / storageTotal);
                mStorageUsageTv.setText(String.format("%s/%s",
                        StorageUtils.getUnit(storageUsed, 2), StorageUtils.getUnit(storageTotal, 0)));
            }
            String appInfo = mConnectionMessage.getAppInfo();
            int generation = mConnectionMessage.getGeneration();
            Logger.d("zhf-debug: updateDeviceStatus appInfo=" + appInfo + ", generation=" + generation);
            String sn = mConnectionMessage.getSn();
            // Shows only the last six characters. Example: serial "ABC1234567890" becomes "
            // ***567890".
            sn = " ***" + sn.substring(sn.length() - 6, sn.length());
            mCurrentTitle.setText(getString(R.string.home_device_sn, sn));
            addExtraMenus(appInfo, generation);
            checkDeviceHttpVersion();
            // Called on every wake-loop tick while bound, so the menus, the HTTP version check and
            // the application-wide fields below are refreshed about every 3 seconds.
            mAdapter.notifyDataSetChanged();
            // Login is required only when the app info string lists "remotecooperation". An empty
            // string clears the flag.
            QualerixApplication.getInstance().setIsNeedLogin(
                    TextUtils.isEmpty(appInfo) ? false : appInfo.contains("remotecooperation"));
            QualerixApplication.getInstance().setBindSN(mConnectionMessage.getSn());
            QualerixApplication.getInstance().setBindOta(mConnectionMessage.getOtaVersion());
            QualerixApplication.getInstance().setBindDeviceTypeId(mConnectionMessage.getDeviceTypeId());

            // Only the part before the first '-' is compared. Example: "1.0.3-beta" becomes
            // "1.0.3", which is below "1.0.4", so the tip is shown. Because the dialog is kept in
            // mOtaTipDialog, it is shown at most once per activity instance.
            String realOtaVersion = mConnectionMessage.getOtaVersion().split("-")[0];
            if (compareVersion(realOtaVersion, "1.0.4") < 0 && mOtaTipDialog == null) {
                mOtaTipDialog = makeAlertDialog()
                        .setTitle(R.string.home_glass_need_ota_title)
                        .setMessage(R.string.home_glass_need_ota_tip)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                mOtaTipDialog.show();
            }
        }
    }

    /** Compares dotted versions part by part as numbers: "1.0.10" is newer than "1.0.4". */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        // Missing parts count as "0", so "1.0" equals "1.0.0".
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            // A longer part is treated as the larger number, and equal-length parts are compared
            // as strings. This matches numeric order only for digit parts without leading zeros.
            // The result is a signed difference, not just -1, 0 or 1.
            int c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private void checkDeviceHttpVersion() {
        // The request runs on a pool thread, since it is network I/O. The result lands in
        // mDeviceHttpVersion, which the card click handler reads on the main thread.
        ThreadPoolHelper.getInstance().threadSubmit(new Runnable() {
            @Override
            public void run() {
                String devVersion = HttpRequest.getInstance().getStringResponse(
                        QualerixConstant.REQUEST_CHECK_HTTP_VERSION);
                // An empty response keeps the previous value. A non-numeric one sets 0, which
                // blocks the cards that need version 4 or higher.
                if (!TextUtils.isEmpty(devVersion)) {
                    try {
                        mDeviceHttpVersion = Integer.valueOf(devVersion);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mDeviceHttpVersion = 0;
                    }
                }
                Logger.d("QualerixHttp: checkDeviceHttpVersion mDeviceHttpVersion="
                        + mDeviceHttpVersion + ", devVersion=" + devVersion);
            }
        });
    }

    @Override
    protected void initView() {
        mCurrentTitle = findViewById(R.id.tv_device_title);
        mBindDeviceCard = findViewById(R.id.card_bind_device);
        mTextYouMaybeneed = findViewById(R.id.tv_home_you_maybe_need);
        mGoAbout = findViewById(R.id.goAbout);
        mQualerixGlassView = findViewById(R.id.ivQualerixGlass);
        mConnectHelpLayout = findViewById(R.id.llConnectHelp);
        mDeviceInfoLayout = findViewById(R.id.clDeviceInfo);
        mStorageUsageView = findViewById(R.id.cpStorageUsage);
        mStorageUsageTv = findViewById(R.id.tvStorageUsage);
        mStorageUsageTitleTv = findViewById(R.id.tvStorageUsageTitle);
        mHomeRecyclerView = findViewById(R.id.rv_home_card_list);
        // The adapter set in initVariables attaches to this RecyclerView, so initView must run
        // before initVariables.
        mHomeRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mHomeRecyclerView.setLayoutManager(manager);
        findViewById(R.id.img_home_settings_entry).setOnClickListener(view -> {
            Router("/settings/index").navigation();
        });

        RippleBackground rippleBackground = findViewById(R.id.rippleView);
        rippleBackground.startRippleAnimation();
    }

    private void addExtraMenus(String appInfo, int generation) {
        // The contains checks stop duplicate cards when this runs on every wake tick. The face-id
        // card is added only if the app info lists "cameradeploy".
        if (!mCardItemList.contains(faceIdManager) && !TextUtils.isEmpty(appInfo)
                && appInfo.contains("cameradeploy")) {
            mCardItemList.add(faceIdManager);
        }

        if (!mCardItemList.contains(fileManager)) {
            mCardItemList.add(fileManager);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void removeExtraMenus() {
        // Removing a card that isn't in the list does nothing, so this is safe on repeated unbound
        // updates.
        mCardItemList.remove(fileManager);
        mCardItemList.remove(faceIdManager);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_activity_index;
    }

    @Override
    public String moduleTag() {
        return "home";
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        // Only the Wi-Fi card exists at start. The other two are created here so that
        // addExtraMenus and removeExtraMenus can add and remove the same instances by identity.
        connectWifi = new CardItem(0, getString(R.string.home_menu_connect_wifi),
                getString(R.string.home_menu_connect_wifi_desc), R.drawable.ic_home_menu_wifi, "/binder/index");
        fileManager = new CardItem(1, getString(R.string.home_menu_file_manager),
                getString(R.string.home_menu_file_manager_desc), R.drawable.ic_home_menu_filemanager, "/file_manager/index");
        faceIdManager = new CardItem(2, getString(R.string.home_menu_faceid_manager),
                getString(R.string.home_menu_faceid_manager_desc), R.drawable.ic_home_menu_faceid, "/faceid/index");
        mCardItemList.add(connectWifi);
        mAdapter = new HomeCardListAdapter(mCardItemList);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Position indexes mCardItemList directly, which is the list this adapter was built
            // from.
            String routerPath = mCardItemList.get(position).getRouterPath();
            if (!TextUtils.isEmpty(routerPath)) {
                try {
                    if (routerPath.equalsIgnoreCase("/faceid/index")) {
                        // Device HTTP version 4 or higher is required. Below that, a toast is
                        // shown and no navigation happens.
                        if (mDeviceHttpVersion < 4) {
                            CenterToast.make(HomeActivity.this)
                                    .setText(R.string.common_warning_device_version_too_old)
                                    .build().show();
                            return;
                        }
                    } else if (routerPath.equalsIgnoreCase("/remote_assist/index")) {
                        // 远程协助直接跳转
                    } else if (routerPath.equalsIgnoreCase("/about/index")) {
                        // Passes the current reply so the about page can show device details. It
                        // may be null if no device has been accepted yet.
                        Router(routerPath)
                                .withSerializable("connection_msg", mConnectionMessage)
                                .navigation();
                        return;
                    } else if (routerPath.equalsIgnoreCase("/file_manager/index")) {
                        if (mDeviceHttpVersion < 4) {
                            CenterToast.make(HomeActivity.this)
                                    .setText(R.string.common_warning_device_version_too_old)
                                    .build().show();
                        } else {
                            // Any generation other than 2 is reported to the file manager as
                            // generation one.
                            boolean isGenerationOne = mConnectionMessage.getGeneration() != 2;
                            Router(routerPath)
                                    .withSerializable("isGenerationOne", isGenerationOne)
                                    .navigation();
                        }
                        return;
                    } else if (routerPath.equalsIgnoreCase("/binder/index")) {
                        // Reopening the binder from this card sets wifiReconnect, so it runs its
                        // reconnect flow rather than a first pairing.
                        Router("/binder/index")
                                .withBoolean("wifiReconnect", true).navigation();
                        return;
                    }

                    // Remote assist and unknown paths end up here with a plain navigation.
                    Router(routerPath).navigation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mHomeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListeners() {
        mGoAbout.setOnClickListener((v) -> {
            // Same about route as the card handler. It passes mConnectionMessage, which is null
            // before any device has connected.
            Router("/about/index").withSerializable("connection_msg", mConnectionMessage).navigation();
        });
    }

    private void unBindInvalidDevice(String httpIp) {
        // The HTTP call runs on an io thread and results are observed on the main thread. The
        // subscription is handed to addDisposable. The Observable only completes or errors, never
        // emitting items, so onNext never runs, and a failure is silently ignored.
        addDisposable(Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                String url = "http://" + httpIp + ":" + QualerixConstant.HTTP_PORT + "/unbindUniqueId";
                String response = HttpRequest.getInstance().getStringResponse(url);
                Logger.i("[zzk] unBindInvalidDevice url: " + url + " response: " + response);
                if (!TextUtils.isEmpty(response) && response.equals("success")) {
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(""));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Void>() {
                    @Override
                    public void onNext(Void aVoid) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        Logger.i("[zzk] unBindInvalidDevice success: ");
                    }
                }));
    }

    private SocketListener mWebSocketListener = new SimpleListener() {
        @Override
        public void onConnected() {
            super.onConnected();
            Logger.d("[zzk] -----onConnected");
            onWSConnected();
        }

        @Override
        public void onConnectFailed(Throwable e) {
            Logger.e("[zzk] -----onConnectFailed： " + e);
            super.onConnectFailed(e);
            onWSDisconnected();
        }

        @Override
        public void onDisconnect() {
            super.onDisconnect();
            Logger.e("[zzk] -----onDisconnect");
            onWSDisconnected();
        }

        private void onWSConnected() {
            // The device panel is shown first. If the pairing flow's "device" module is on top, it
            // is then closed because pairing has finished.
            updateDeviceStatus(true);
            String httpServer = mConnectionMessage.getHttpServer();
            String httpServerLocal = DefaultSPHelper.getInstance().getString("qualerix_glass_server_address");
            if (RKActivityManager.getInstance().isTopModule("device")) {
                RKActivityManager.getInstance().finishModule("device", new ArrayList<>());
            }
            // Updates the base URL and saved address only when the server changed. This avoids
            // rewriting preferences on every reconnect.
            if (!TextUtils.isEmpty(httpServer) && !httpServer.equals(httpServerLocal)) {
                QualerixConstant.updateURL(httpServer);
                DefaultSPHelper.getInstance().put("qualerix_glass_server_address", httpServer);
            }
            // Each successful connect starts the keep-alive loop that sends code 1500 every 3
            // seconds.
            sendWakeMessage();
        }

        private void onWSDisconnected() {
            // The socket is torn down first so the flag is false before UDP discovery restarts.
            // This lets the next accepted reply open a fresh connection.
            destroyWebSocket();
            updateDeviceStatus(false);
            initUDP();

            // The saved server address and the login requirement are cleared so nothing reuses the
            // old device's endpoint.
            DefaultSPHelper.getInstance().remove("qualerix_glass_server_address");
            QualerixApplication.getInstance().setIsNeedLogin(false);

            EventBus.getDefault().post(new EventDeviceDisconnect());

            // Stops the wake loop. Without this, it would keep sending and would redraw the device
            // as bound.
            mHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onError(WebSocket websocket, Exception exception) {
        }

    };

    /**
     * 绑定设备条目的点击事件
     *
     * @param v View
     */
    public void onBindDeviceBtnClick(View v) {
        // Ignored while a WebSocket is active or being opened.
        if (isWebSocketInitiated) {
            return;
        }
        WifiBean connectWifiInfo = WifiEngine.getInstance().getConnectWifiInfo();
        // With no Wi-Fi SSID, the user is offered the binder's hotspot flow. Otherwise the binder
        // opens in its normal mode.
        if (connectWifiInfo == null || TextUtils.isEmpty(connectWifiInfo.getSsid())) {
            // The popup is created once and reused. Its positive button is re-set on every click.
            if (mBottomChoosePopupWindow == null) {
                mBottomChoosePopupWindow = new BottomChoosePopupWindow(this,
                        R.string.home_bottom_popup_connect_choose_title,
                        R.string.home_bottom_popup_connect_choose_content);
            }
            mBottomChoosePopupWindow.setPositiveButton(
                    R.string.home_bottom_popup_connect_choose_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Router("/binder/index").withBoolean("wifiHotspot", true).navigation();
                            mBottomChoosePopupWindow.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.common_btn_cancel, null);
            mBottomChoosePopupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
        } else {
            Router("/binder/index").navigation();
        }
    }

    /**
     * 立即获取帮助
     * @param v View
     */
    public void onHomeGetHelpClick(View v) {
        // Created on first use and reused for later clicks.
        if (mBottomMessagePopupWindow == null) {
            mBottomMessagePopupWindow = new BottomMessagePopupWindow(this,
                    R.string.home_bottom_popup_connect_help_title,
                    R.string.home_bottom_popup_connect_help_content);
        }
        mBottomMessagePopupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always asks for confirmation first.
        showExitDialog();
    }

    public void showExitDialog() {
        makeAlertDialog()
                .setTitle(R.string.common_exit_app)
                .setNegativeButton(getString(R.string.common_btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.common_btn_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // All module activities are finished before this one, so
                                // confirming exits the whole app stack.
                                RKActivityManager.getInstance().finishAllModule();
                                finish();
                            }
                        })
                .create().show();
    }

    @Subscribe
    public void onLoginEvent(EventQualerixUserLogin loginMessage) {
    }

    /**
     * Stays null until registerBroadcastReceiver runs. unRegisterBroadcastReceiver checks for
     * that.
     */
    private NetworkChangeReceiver mNetworkChangeReceiver;

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        // Registered in onCreate and unregistered in onDestroy, so it stays active while the
        // activity is paused.
        registerReceiver(mNetworkChangeReceiver, intentFilter);
    }

    private void unRegisterBroadcastReceiver() {
        if (mNetworkChangeReceiver != null) {
            unregisterReceiver(mNetworkChangeReceiver);
        }
    }

    /**
     * 监听网络状态（连上\断开）
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // The NetworkInfo extra is read from the connectivity broadcast. A null value is
                // ignored.
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // 获取联网状态的NetworkInfo对象
                if (info != null) {
                    if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                        // 判断当前网络是否已经连接
                        Logger.i("[zzk]: NetworkChangeReceiver onReceive 连上 info.getType()=" + info.getType());
                        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                            // 获取当前网络类型，如：WIFI
                            Logger.i(getConnectionType(info.getType()) + "连上");
                        }
                        // After the network comes back, reconnects to the last accepted device. If
                        // a socket is already open or opening, initWebSocket does nothing.
                        if (mConnectionMessage != null) {
                            initWebSocket(mConnectionMessage);
                        }
                    } else {
                        // 网络断开
                        Logger.i(getConnectionType(info.getType()) + "断开");
                    }
                }
            }
        }

        /**
         * Returns only a log label. Network types other than mobile, Wi-Fi and ethernet give an
         * empty string.
         */
        private String getConnectionType(int type) {
            String connType = "";
            if (type == ConnectivityManager.TYPE_MOBILE) {
                connType = "getConnectionType: 3G网络数据";
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                connType = "getConnectionType: WIFI网络";
            } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                connType = "getConnectionType: 有线网络";
            }
            return connType;
        }
    }
}

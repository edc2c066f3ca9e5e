/*
 * Shows details of the connected device, taken from a ConnectionMessage passed in the launching
 * intent under "connection_msg". The screen has a list of name/value rows plus storage usage,
 * Wi-Fi name and battery level. Some rows carry an icon: the OTA icon asks AboutPresenter to check
 * for an update, and the SN, glass SN and server-address icons copy that row's value. Unbind and
 * switch-bind both confirm in a dialog, then call the unbind endpoint off the main thread. On
 * success they clear the stored server address, stop the socket, post the unbinding event and
 * leave for another screen.
 */
package com.qualerix.glass.mobileapp.about;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.about.bean.AboutItem;
import com.qualerix.glass.mobileapp.appbase.QualerixConstant;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivity;
import com.qualerix.glass.mobileapp.appbase.widget.BatteryView;
import com.qualerix.glass.mobileapp.appbase.widget.GradientProgress;
import com.qualerix.glass.mobileapp.appbase.widget.TitleBar;
import com.qualerix.glass.mobileapp.lib.base.http.HttpRequest;
import com.qualerix.glass.mobileapp.lib.base.storage.DefaultSPHelper;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;
import com.qualerix.glass.mobileapp.lib.event.EventDeviceBind;
import com.qualerix.glass.mobileapp.util.StorageUtils;
import com.qualerix.socket.udp.SocketManager;
import com.qualerix.socket.udp.message.ConnectionMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/about/index")
public class AboutActivity extends QualerixActivity<AboutPresenter> {
	private RecyclerView mDeviceInfoList;
	private AboutInfoListAdapter mInfoListAdapter;
	private TitleBar mTitleBar;
	private TextView mStorageUsageTv;
	private TextView mWifiNameTv;
	private GradientProgress mStorageUsageGp;
	private TextView mBatteryTv;
	private BatteryView mBatteryView;
	private ConstraintLayout mExtraInfoLayout;

	@Override
	protected AboutPresenter initPresenter() {
		return new AboutPresenter(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.about_activity_index;
	}

	@Override
	protected void initRootView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.qualerix_main_color));
		}
	}

	/**
	 * Copies the clicked view's tag, which AboutInfoListAdapter sets to the row's value, so this
	 * one listener serves every copyable row.
	 */
	private View.OnClickListener mPasteListener = (v) -> {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// 将文本内容放到系统剪贴板里。
		cmb.setPrimaryClip(ClipData.newPlainText("Label", (CharSequence) v.getTag()));
		showToastLong(R.string.about_device_copy_paste_tip);
	};

	@Override
	protected void initView() {
		mTitleBar = findViewById(R.id.settings_activity_titleBar);
		mDeviceInfoList = findViewById(R.id.rcvInfoList);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		mDeviceInfoList.setLayoutManager(layoutManager);
		mTitleBar.setTitle(R.string.about_device_title);
		mTitleBar.setLeftOnClickListener(v -> finish());

		mStorageUsageTv = findViewById(R.id.tvStorageUsage);
		mStorageUsageGp = findViewById(R.id.gpStorageUsage);
		mWifiNameTv = findViewById(R.id.tvWifiName);
		mBatteryTv = findViewById(R.id.tvBatteryPercent);
		mBatteryView = findViewById(R.id.batteryView);
		mExtraInfoLayout = findViewById(R.id.clExtraInfo);
	}

	@Override
	protected void initVariables(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// When there is no intent or no message, no adapter is created and the storage, Wi-Fi and
		// battery views keep their layout defaults.
		if (intent != null) {
			ConnectionMessage connectionMessage = (ConnectionMessage) intent.getSerializableExtra("connection_msg");
			if (connectionMessage != null) {
				// Rows show in insertion order. Device name, Bluetooth name and glass SN are added
				// only when non-empty, while version, SN, MAC and server address always get a row,
				// even with an empty value.
				mInfoListAdapter = new AboutInfoListAdapter();
				if (!TextUtils.isEmpty(connectionMessage.getDeviceName())) {
					mInfoListAdapter.addData(new AboutItem(R.string.about_device_name, connectionMessage.getDeviceName()));
				}
				if (!TextUtils.isEmpty(connectionMessage.getBluetoothName())) {
					mInfoListAdapter.addData(new AboutItem(R.string.about_bluetooth_name, connectionMessage.getBluetoothName()));
				}
				mInfoListAdapter.addData(new AboutItem(R.string.about_device_version, connectionMessage.getOtaVersion(), R.drawable.ic_about_ota, v -> presenter.checkDeviceOTA()));
				mInfoListAdapter.addData(new AboutItem(R.string.about_device_sn, connectionMessage.getSn(), R.drawable.ic_about_paste, mPasteListener));
				if (!TextUtils.isEmpty(connectionMessage.getGlassSn())) {
					mInfoListAdapter.addData(new AboutItem(R.string.about_device_glass_sn, connectionMessage.getGlassSn(), R.drawable.ic_about_paste, mPasteListener));
				}
				mInfoListAdapter.addData(new AboutItem(R.string.about_device_mac, connectionMessage.getMacAddress()));
				// The server address comes from shared preferences, not from the message;
				// unBindUniqueId removes this same key after a successful unbind.
				mInfoListAdapter.addData(new AboutItem(R.string.about_device_web, DefaultSPHelper.getInstance().getString("qualerix_glass_server_address"), R.drawable.ic_about_paste, mPasteListener));

				mDeviceInfoList.setAdapter(mInfoListAdapter);

				long total = connectionMessage.getStorageTotal();
				long used   = connectionMessage.getStorageUsed();
				mStorageUsageTv.setText(String.format("%s/%s", StorageUtils.getUnit(used, 2), StorageUtils.getUnit(total, 0)));
				// Scales used storage to the gauge's maximum. For example, 3 GB used of 12 GB with
				// a maximum of 100 gives 25. When both are 0, the float division gives NaN, which
				// casts to 0.
				mStorageUsageGp.setPercent((int) (((float) used * mStorageUsageGp.getMaxPercent()) / total));
				mStorageUsageGp.startAnim();
				mWifiNameTv.setText(connectionMessage.getWifiName());
				mBatteryTv.setText(String.format("%d%%", connectionMessage.getPower()));
				mBatteryView.setPower(connectionMessage.getPower());
				// When the device reports zero for both total and used storage, the extra-info
				// layout is hidden.
				if (total == 0 && used == 0) {
					mExtraInfoLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void initListeners() {
	}

	@Override
	public String moduleTag() {
		return "device";
	}

    /**
     * 解除绑定
     */
    public void onUnBindClick(View v) {
        showUnbindDialog();
    }

    /**
     * 切换绑定
     */
    public void onReBindClick(View v) {
        showSwitchbindDialog();
    }

    /**
     * 切换绑定设备
     */
    public void showSwitchbindDialog() {
        Logger.i("showSwitchbindDialog is called");
        makeAlertDialog()
                .setTitle(R.string.setting_warning_unbinde_device_title)
                .setMessage(R.string.setting_warning_unbinde_device_message)
                .setPositiveButton(getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // false means that after unbinding the user goes to the binder screen to
                        // pair another device, with no success toast.
                        unBindUniqueId(false);
                    }
                })
                .setNegativeButton(getString(R.string.common_btn_cancel), null)
                .create().show();
    }

    /**
     * 解除绑定
     */
    public void showUnbindDialog() {
        Logger.i("showUnbindDialog is called");
        makeAlertDialog()
                .setTitle(R.string.settings_unbind_tips)
                .setMessage(R.string.settings_unbind_message)
                .setPositiveButton(getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // true means that after unbinding the user is sent home with a success
                        // toast.
                        unBindUniqueId(true);
                    }
                })
                .setNegativeButton(getString(R.string.common_btn_cancel), null)
                .create().show();
    }

    /**
     * 解除UniqueID的绑定
     */
    private void unBindUniqueId(final boolean isGotoHome) {
        // The request runs on an io thread and the outcome is delivered on the main thread; the
        // subscription is handed to addDisposable.
        addDisposable(Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                String response = HttpRequest.getInstance().getStringResponse(QualerixConstant.REQUEST_UNBIND_UNIQUE_ID);
                Logger.i("[xyz] response: " + response);
                // Only the exact body "success" completes the stream. An empty or different
                // response, or an exception thrown by the request, ends in onError, which shows a
                // failure toast and changes no local state.
                if (TextUtils.isEmpty(response) || !response.equals("success")) {
                    emitter.onError(new Throwable(""));
                } else {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Void>() {
                    @Override
                    public void onError(Throwable e) {
                        showToastShort(R.string.settings_reset_unbind_fail);
                    }

                    @Override
                    public void onComplete() {
                        // Navigation starts first, then local cleanup runs, and finish() closes
                        // this screen in both branches.
                        if (isGotoHome) {
                            showToastShort(R.string.settings_reset_unbind_success);
                            Router("/home/index").navigation();
                        } else {
                            Router("/binder/index").navigation();
                        }
                        // 清除本地缓存的地址
                        DefaultSPHelper.getInstance().remove("qualerix_glass_server_address");
                        // 停掉socket
                        SocketManager.getInstance().stop();
                        // 发送更新
                        EventBus.getDefault().post(new EventDeviceBind(false));
                        finish();
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                }));
    }
}

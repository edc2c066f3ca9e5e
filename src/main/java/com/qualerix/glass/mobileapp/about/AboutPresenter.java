package com.qualerix.glass.mobileapp.about;

import android.text.TextUtils;

import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.QualerixApplication;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;

/**
 * Backs the About screen's OTA check. onLoadData prepares the message. checkDeviceOTA, triggered
 * by the version row's icon, either asks the user to bind a device or shows that message in a
 * dialog.
 */
public class AboutPresenter extends QualerixActivityPresenter<AboutActivity> {
	private String mOTAMessage;

	public AboutPresenter(AboutActivity activity) {
		super(activity);
	}

	@Override
	public void onLoadData() {
		super.onLoadData();

		// checkDeviceOTA relies on this having run first; otherwise mOTAMessage is still null when
		// the dialog is built.
		mOTAMessage = getString(R.string.about_device_not_need_ota);
	}

	/**
	 * 通过SN检测OTA
	 */
	public void checkDeviceOTA() {
        // 设备未绑定
        if (TextUtils.isEmpty(QualerixApplication.getInstance().getBindSN())) {
            getActivity().showToastShort(R.string.common_binder_device);
            return;
        }
        // No request is made, so a bound device always gets the fixed no-update-needed message.
        showOTAInfo(mOTAMessage);
	}

	private void showOTAInfo(String info) {
		// Dismisses any loading dialog before the result dialog appears.
		getActivity().hideLoadingDialog();
		getActivity().makeAlertDialog()
				.setTitle(info)
				.setNegativeButton(R.string.common_i_known, null)
				.create()
				.show();
	}
}

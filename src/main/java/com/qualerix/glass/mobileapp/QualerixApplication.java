/*
 * Sets up the app each time its process starts. onCreate stores the singleton. Only in the main
 * process does it initialize the base and face libraries, register activity lifecycle callbacks,
 * start crash reporting and load the modules listed in modules.properties. The instance also keeps
 * the bound device's serial number, OTA version, type id and login flag in memory, and other
 * screens read them through getInstance.
 */
package com.qualerix.glass.mobileapp;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.qualerix.facelib.QualerixFace;
import com.qualerix.glass.mobileapp.appbase.mvp.RKActivityManagerCallbacks;
import com.qualerix.glass.mobileapp.lib.BaseLibrary;
import com.qualerix.glass.mobileapp.lib.base.util.AppUtils;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;
import com.qualerix.glass.mobileapp.lib.base.util.PropertiesUtils;
import com.qualerix.glass.mobileapp.lib.module.IModuleInit;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.Bugly;

import java.util.Properties;

public class QualerixApplication extends Application {

	private static QualerixApplication instance;
	private String bindSN = "";
	private String bindOta = "";
	private String bindDeviceTypeId = "";
	private Boolean isNeedLogin = false;

	/**
	 * The same flag is passed to BaseLibrary and Bugly as their debug setting.
	 */
	public boolean isDebug() {
		return false;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		Logger.i("QualerixMobile Start.");
		super.onCreate();
		// Must be assigned before initCoreLibrary runs, because that method hands the static
		// instance, not this, to the libraries.
		instance = this;
		if (isDebug()) {
			//内存泄漏检测初始化
			if (LeakCanary.isInAnalyzerProcess(this)) {
				Logger.e("LeakCanary isInAnalyzerProcess ,so can't init Application.");
				return;
			}
			LeakCanary.install(this);
		}

		String processName = AppUtils.getProcessName(this);
		// Processes whose name differs from the package name skip all library setup, and an empty
		// process name is treated the same way.
		if (!TextUtils.isEmpty(processName) && processName.equals(getPackageName())) {
			Logger.i("This is the Main process，so init some lib.");

			initCoreLibrary();

			registerActivityLifecycleCallbacks(new RKActivityManagerCallbacks());

			preloadSomeData();
			loadModules();

		} else {
			Logger.w("This is not the Main process，so can't to init some lib.");
		}
	}

	private void loadModules() {
		// The modules property is a comma-separated list of class names, and each class is created
		// through its no-argument constructor and given this application.
		Properties prop = PropertiesUtils.getProperties(this, "modules.properties");
		String modules = prop.getProperty("modules");
		if (!TextUtils.isEmpty(modules)) {
			// Names are not trimmed, so "a, b" looks up " b" for the second class.
			String[] moduleArr = modules.split(",");
			for (String m : moduleArr) {
				try {
					Class<?> clz = Class.forName(m);
					IModuleInit module = (IModuleInit) clz.newInstance();
					module.moduleInit(this);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Logger.d("onTrimMemory, level: " + level);
	}

	public static QualerixApplication getInstance() {
		return instance;
	}

	private void initCoreLibrary() {
		BaseLibrary.initialize(instance, isDebug());

		// 初始化人脸框架
		QualerixFace.Init(instance, false);
	}

	private void preloadSomeData() {
		//集成bgl诊断工具
		try {
			Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", isDebug());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These fields start empty and change only through their setters; AboutPresenter treats an
	 * empty SN as meaning no device is bound.
	 */
	public String getBindSN() {
		return bindSN;
	}

	public void setBindSN(String sn) {
		this.bindSN = sn;
	}

	public String getBindOta() {
		return bindOta;
	}

	public void setBindOta(String bindOta) {
		this.bindOta = bindOta;
	}

	public String getBindDeviceTypeId() {
		return bindDeviceTypeId;
	}

	public void setBindDeviceTypeId(String bindDeviceTypeId) {
		this.bindDeviceTypeId = bindDeviceTypeId;
	}

	public Boolean isNeedLogin() {
		return isNeedLogin;
	}

	public void setIsNeedLogin(Boolean isNeedLogin){
		this.isNeedLogin = isNeedLogin;
	}
}

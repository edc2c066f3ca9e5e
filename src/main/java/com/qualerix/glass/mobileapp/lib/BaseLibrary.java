package com.qualerix.glass.mobileapp.lib;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.qualerix.glass.mobileapp.appbase.QualerixConstant;
import com.qualerix.glass.mobileapp.lib.base.storage.DefaultSPHelper;
import com.qualerix.glass.mobileapp.lib.base.util.Logger;
import com.qualerix.glass.mobileapp.lib.base.util.QRUtils;
import com.qualerix.glass.mobileapp.lib.base.wifi.WifiEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts what the app's classes need before any screen opens: preferences, Wi-Fi, the QR folder,
 * the glasses' addresses, the router and the image pipeline.
 */
public class BaseLibrary {
    /**
     * Route tables made at build time by ARouter's annotation processor: ARouter's own services
     * and this app's screens.
     */
    private static final String[] ROUTE_ROOTS = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app"};

    public static void initialize(Application application, boolean debug) {
        DefaultSPHelper.init(application);
        WifiEngine.init(application);
        QRUtils.init(application);
        String serverAddress = DefaultSPHelper.getInstance().getString("qualerix_glass_server_address");
        if (!TextUtils.isEmpty(serverAddress)) {
            QualerixConstant.updateURL(serverAddress);
        }

        if (debug) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        registerRoutes();
        ARouter.init(application);

        Fresco.initialize(application, ImagePipelineConfig.newBuilder(application)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }

    /**
     * Hands the generated route groups to ARouter directly, since its own lookup scans the
     * installed APK's dex files for them, and no build plug-in registers them here.
     */
    private static void registerRoutes() {
        for (String rootName : ROUTE_ROOTS) {
            try {
                Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
                ((IRouteRoot) Class.forName(rootName).newInstance()).loadInto(groups);
                for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
                    LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().newInstance());
                }
            } catch (Exception e) {
                Logger.e("registerRoutes " + rootName + ": " + e);
            }
        }
    }
}

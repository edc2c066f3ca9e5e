package com.qualerix.glass.mobileapp.lib.base.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {

    /**
     * Reads an asset as properties. A missing or unreadable asset gives empty properties.
     */
    public static Properties getProperties(Context context, String assetName) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(assetName)) {
            properties.load(in);
        } catch (Exception e) {
            Logger.e("getProperties " + assetName + ": " + e);
        }
        return properties;
    }
}

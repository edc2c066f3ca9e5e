package com.qualerix.glass.mobileapp.binderdevice.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qualerix.glass.mobileapp.lib.base.storage.DefaultSPHelper;

import java.util.UUID;

/**
 * The phone's identity towards the glasses: its SN (made once and kept) and the time of the last
 * pairing. The glasses broadcast both back; Home connects only to a matching, not older pairing.
 */
public class Util {
    private static final String KEY_SN = "qualerix_phone_sn";
    private static final String KEY_PAIR_TIMESTAMP = "qualerix_pair_timestamp";

    public static String getSN(Context context) {
        String sn = DefaultSPHelper.getInstance().getString(KEY_SN);
        if (TextUtils.isEmpty(sn)) {
            sn = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            DefaultSPHelper.getInstance().put(KEY_SN, sn);
        }
        return sn;
    }

    /**
     * 0 when no pairing time is stored.
     */
    public static long getPairTimestamp() {
        String value = DefaultSPHelper.getInstance().getString(KEY_PAIR_TIMESTAMP);
        return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
    }

    public static void savePairTimestamp(long timestamp) {
        DefaultSPHelper.getInstance().put(KEY_PAIR_TIMESTAMP, String.valueOf(timestamp));
    }

    public static void resetPairInfo() {
        DefaultSPHelper.getInstance().remove(KEY_PAIR_TIMESTAMP);
    }
}

/*
 * Reads the free and total byte counts of the external storage volume through StatFs, and formats
 * a byte count as a string with decimal units.
 */
package com.qualerix.glass.mobileapp.util;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

public class StorageUtils {

    private static String[] units = {"B", "KB", "MB", "GB", "TB"};

    public static long getAvailableSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    public static long getTotalSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getTotalBytes();
    }

    public static String getUnit(float size, int precision) {
        int index = 0;
        // Divides by 1000, not 1024, and stops at TB (index 4). For example, 1500000 with
        // precision 1 gives 1500, then 1.5, so the result is "1.5MB". Exactly 1000 prints
        // "1000.0B" because the test is strict.
        while (size > 1000 && index < 4) {
            size = size / 1000;
            index++;
        }
        return String.format(Locale.getDefault(), "%." + precision + "f%s", size, units[index]);
    }

}

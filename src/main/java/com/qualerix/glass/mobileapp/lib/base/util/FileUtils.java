package com.qualerix.glass.mobileapp.lib.base.util;

import android.text.TextUtils;

import java.io.File;

/**
 * File path helpers.
 */
public class FileUtils {

    /**
     * True when path names an existing file (not a folder).
     */
    public static boolean fileIsExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * The last part of a path: "/a/b/c.pdf" gives "c.pdf".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A file name without its extension: "c.pdf" gives "c"; a name without a dot is kept.
     */
    public static String getFileNameNoEx(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}

package com.qualerix.glass.mobileapp.filemanager.utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.qualerix.glass.mobileapp.appbase.QualerixConstant;
import com.qualerix.glass.mobileapp.filemanager.model.FileItemBean;

/**
 * Fresco cache upkeep for the glasses' files.
 */
public class FileManagerUtil {

    /**
     * Drops the item's thumbnail and local copy from Fresco's caches, so a replaced file is
     * fetched again.
     */
    public static void clearFrescoCache(FileItemBean item) {
        Fresco.getImagePipeline().evictFromCache(Uri.parse(
                String.format(QualerixConstant.REQUEST_FILE_GET_THUMBS, item.info.url)));
        Fresco.getImagePipeline().evictFromCache(Uri.parse("file://" + QualerixConstant.ROOT_DIR + item.path));
    }
}

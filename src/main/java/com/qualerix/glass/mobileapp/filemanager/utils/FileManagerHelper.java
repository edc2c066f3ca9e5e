package com.qualerix.glass.mobileapp.filemanager.utils;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.Gson;
import com.qualerix.glass.mobileapp.appbase.QualerixConstant;
import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivity;
import com.qualerix.glass.mobileapp.filemanager.R;
import com.qualerix.glass.mobileapp.filemanager.model.FileItemBean;
import com.qualerix.glass.mobileapp.lib.base.http.HttpRequest;
import com.qualerix.glass.mobileapp.lib.base.thread.ThreadPoolHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The glasses' file requests: list a kind of files, upload one, download some to ROOT_DIR.
 */
public class FileManagerHelper {
    private static final FileManagerHelper INSTANCE = new FileManagerHelper();

    public static FileManagerHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The gallery's files (photos and recordings). Blocking; null when the request fails.
     */
    public List<FileItemBean> requestFileList() {
        return requestFileList(false);
    }

    /**
     * The documents, or the gallery's files when isDocument is false. Blocking; null when the
     * request fails.
     */
    public List<FileItemBean> requestFileList(boolean isDocument) {
        String body = HttpRequest.getInstance().getStringResponse(
                String.format(QualerixConstant.REQUEST_FILE_LIST, kind(isDocument)));
        if (body == null) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(body, FileItemBean[].class)));
    }

    /**
     * Sends the local file to the glasses, which keep it with that name among their documents
     * (isDocument) or photos, replacing a file of the same name. Blocking.
     *
     * @throws IOException when the glasses don't answer "success"
     */
    public void uploadFile(String path, boolean isDocument) throws IOException {
        File file = new File(path);
        String answer = HttpRequest.getInstance().postFile(String.format(QualerixConstant.REQUEST_FILE_UPLOAD,
                kind(isDocument), Uri.encode(file.getName())), file);
        if (!"success".equals(answer)) {
            throw new IOException("upload " + path + ": " + answer);
        }
    }

    /**
     * Downloads the files to ROOT_DIR + path in the background, under the activity's loading
     * dialog, then posts "download_done" on EventBus, or toasts when one failed.
     */
    public void downloadFile(Activity activity, List<FileItemBean> items) {
        QualerixActivity<?> screen = (QualerixActivity<?>) activity;
        screen.showLoadingDialog();
        ThreadPoolHelper.getInstance().threadSubmit(() -> {
            boolean done = true;
            for (FileItemBean item : items) {
                done &= HttpRequest.getInstance().downloadFile(String.format(QualerixConstant.REQUEST_FILE_DOWNLOAD,
                        encode(item)), new File(QualerixConstant.ROOT_DIR + item.path));
            }
            if (done) {
                EventBus.getDefault().post("download_done");
            } else {
                screen.showToastShort(R.string.fliemanager_download_failed);
            }
            screen.hideLoadingDialog();
        });
    }

    /**
     * The item's url as a query value.
     */
    public static String encode(FileItemBean item) {
        return Uri.encode(item.info.url, "/");
    }

    private static String kind(boolean isDocument) {
        return isDocument ? "document" : "gallery";
    }
}

package com.qualerix.glass.mobileapp.filemanager.model;

import java.io.Serializable;

/**
 * One file on the glasses, as their file list gives it. path is relative to the glasses'
 * storage (it starts with "/"); the local copy is QualerixConstant.ROOT_DIR + path.
 */
public class FileItemBean implements Serializable {
    public String path;
    public boolean isPdf;
    public boolean isVideo;
    public FileInfo info;

    public FileInfo getInfo() {
        return info;
    }

    /**
     * The glasses' own description of the file: url is its path on the glasses, the key of the
     * thumbnail, download and delete requests.
     */
    public static class FileInfo implements Serializable {
        public String url;
        public String fileName;

        public String getFileName() {
            return fileName;
        }
    }
}

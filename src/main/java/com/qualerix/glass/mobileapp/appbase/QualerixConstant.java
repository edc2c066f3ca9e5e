package com.qualerix.glass.mobileapp.appbase;

import android.os.Environment;

/**
 * Addresses of the bound glasses' HTTP server (port 8848). They stay empty until updateURL is
 * given the glasses' address.
 */
public class QualerixConstant {
    public static final String HTTP_PORT = "8848";

    /**
     * Where files downloaded from the glasses are stored, under the glasses' own relative paths.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/QualerixGlass";

    public static String REQUEST_UNBIND_UNIQUE_ID = "";
    public static String REQUEST_UNBIND_MASTER_ID = "";
    public static String REQUEST_CHECK_HTTP_VERSION = "";
    /**
     * A format: String.format with the file's url on the glasses gives its thumbnail address.
     */
    public static String REQUEST_FILE_GET_THUMBS = "";
    /**
     * The faces stored on the glasses: GET gives a JSON array of {id, name}; POST a JSON object
     * {name, feature, photo (Base64 JPEG)} to REQUEST_FACE_ADD; REQUEST_FACE_DELETE and
     * REQUEST_FACE_PHOTO are formats taking comma-separated ids and one id.
     */
    public static String REQUEST_FACE_LIST = "";
    public static String REQUEST_FACE_ADD = "";
    public static String REQUEST_FACE_DELETE = "";
    public static String REQUEST_FACE_PHOTO = "";
    /**
     * Formats of the file requests: the list takes the kind ("gallery" or "document"), download
     * and delete the file's url, upload the kind and the file name (the file is the POST body).
     */
    public static String REQUEST_FILE_LIST = "";
    public static String REQUEST_FILE_DOWNLOAD = "";
    public static String REQUEST_FILE_DELETE = "";
    public static String REQUEST_FILE_UPLOAD = "";

    public static void updateURL(String host) {
        String base = "http://" + host + ":" + HTTP_PORT;
        REQUEST_UNBIND_UNIQUE_ID = base + "/unbindUniqueId";
        REQUEST_UNBIND_MASTER_ID = base + "/unbindMasterId";
        REQUEST_CHECK_HTTP_VERSION = base + "/httpVersion";
        REQUEST_FILE_GET_THUMBS = base + "/file/thumbs?url=%s";
        REQUEST_FILE_LIST = base + "/file/list?type=%s";
        REQUEST_FILE_DOWNLOAD = base + "/file/download?url=%s";
        REQUEST_FILE_DELETE = base + "/file/delete?url=%s";
        REQUEST_FILE_UPLOAD = base + "/file/upload?type=%s&name=%s";
        REQUEST_FACE_LIST = base + "/faceList";
        REQUEST_FACE_ADD = base + "/faceAdd";
        REQUEST_FACE_DELETE = base + "/faceDelete?ids=%s";
        REQUEST_FACE_PHOTO = base + "/facePhoto?id=%s";
    }
}

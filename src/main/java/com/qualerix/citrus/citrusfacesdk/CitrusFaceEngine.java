/*
 * Loads the native face library, copies model files from assets into app storage and starts the
 * library on them, then wraps one native engine handle with one or two native face lists. Init
 * prepares the models and passes the native side a config path under BlackCat/cfg.yml. In image
 * mode, createImgEngin is followed by detectImage. In video mode, createVideoEngin sets up
 * detectfaces and trackfaces: detectVideo snapshots the tracked faces and detects on them, and
 * Track merges any finished detection into trackfaces before tracking. The per-face calls
 * (Process, UpdateFace, FaceQuality, ExtractFeature) pass this handle together with the face's
 * native pointer.
 */
package com.qualerix.citrus.citrusfacesdk;

import android.content.Context;
import android.util.Log;

import com.qualerix.citrus.citrusfacesdk.Param.ParamDet;
import com.qualerix.citrus.citrusfacesdk.Param.ParamEngine;
import com.qualerix.citrus.citrusfacesdk.Param.ParamFaceInfo;
import com.qualerix.citrus.citrusfacesdk.Param.ParamIQA;
import com.qualerix.citrus.citrusfacesdk.Param.ParamTrack;
import com.qualerix.citrus.utils.CMat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one native engine handle in inst. Video mode runs detection and tracking as two callers
 * that hand faces over through detectfaces, trackfaces and the three flags below; the snapshot and
 * Track hold the engine's lock, so they never run on trackfaces at the same time.
 */
public class CitrusFaceEngine {
    private static final String TAG = "CitrusFaceEngine";

    static {
        System.loadLibrary("CitrusFaceLib");
        Log.i(TAG, "load CitrusFaceLib lib success");

    }
    /**
     * Set only by the two-argument Init, and shared by every engine.
     */
    public static boolean bNpuMode = false;
    /**
     * Holds 512 until GetFeatLen replaces it with the native value; the one-argument Init does not
     * refresh it.
     */
    public static int featLen = 512;

    /**
     * Native engine handle from ICreate; it stays 0 until a create method runs.
     */
    private long inst;

    /**
     * True only while detectVideo copies trackfaces into detectfaces; Track polls it before
     * touching the lists.
     */
    private volatile boolean isDetectCopy;
    /**
     * True from the end of Track's wait until its native call returns; detectVideo polls it before
     * taking its snapshot.
     */
    private volatile boolean isTracking;
    /**
     * Set when a detection has finished and Track has not merged it yet; while it is set,
     * detectVideo returns null instead of detecting, so at most one detection waits at a time.
     */
    private volatile boolean newDetected;
    /**
     * Filled by detectVideo's snapshot and detection, then merged into trackfaces by Track.
     */
    private Faces detectfaces;
    /**
     * Created only by createVideoEngin and the reset methods, so an image engine leaves it null.
     */
    private Faces trackfaces;

    /**
     * Recursive copy. An asset path that lists entries is treated as a directory, anything else as
     * a file. Exceptions are printed and make it return false, so the caller can tell a partial
     * copy from a full one.
     */
    public static boolean copyFilesFromAssets(Context context, String oldPath, String newPath) {
        try {
            Log.d(TAG, "copyFilesFromAssets(" + oldPath + "," + newPath + ")");
            // An asset file lists no entries, so it reaches the file branch; a path that does not
            // exist also lands there, and its open then throws.
            String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                file.mkdirs();//如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    // Stops at the first failed entry, so later siblings are not copied.
                    if (!copyFilesFromAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName)) return false;
                }
            } else {//如果是文件
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                // Copies in 1024-byte chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                }
                fos.flush();//刷新缓冲区
                is.close();
                fos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies assets/Citrus into files/Citrus when the directory or its v.json is missing, or when
     * the asset Version is higher. For example, asset 1.2 over installed 1.1 copies; 1.1 over 1.1
     * keeps the files. A read or parse error copies them too. npuModel is only logged. Returns the
     * path, or null when the copy fails (its v.json is then removed, so the next call copies again).
     */
    public static String updateModel(Context context, boolean npuModel){
        String cppath = context.getFilesDir().getAbsolutePath();
        Log.i(TAG, "updateModel npumodel: " + npuModel);

///////// check if need update model
        boolean needUpdate = false;
        String fAssetsName = "Citrus/v.json";
        String fDataPath = cppath + "/Citrus";
        File fMDir = new File(fDataPath);
        if(!fMDir.isDirectory()) {
            Log.d(TAG, "[needUpdate] !fDataPath.isDirectory()");
            needUpdate = true;
        } else {
            File fVersion = new File(fDataPath + "/v.json");
            if (!fVersion.isFile()) {
                Log.d(TAG, "[needUpdate] !fVersion.isFile()");
                needUpdate = true;
            } else {
                try {
                    InputStream is = context.getResources().getAssets()
                            .open(fAssetsName);
                    // The whole asset v.json is read into one buffer sized by available().
                    int size = is.available();
                    byte[] buf = new byte[size];
                    is.read(buf);
                    is.close();
                    String a_json_str = new String(buf, "UTF-8");
                    JSONObject a_json_obj = new JSONObject(a_json_str);
                    double value_now = a_json_obj.getDouble("Version");

                    FileInputStream stream = new FileInputStream(fVersion);
                    FileChannel fc = stream.getChannel();
                    // The installed v.json is memory-mapped and decoded with the default charset,
                    // while the asset copy is decoded as UTF-8.
                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    stream.close();
                    fc.close();
                    String byteString = Charset.defaultCharset().decode(bb).toString();

                    JSONObject b_json_obj = new JSONObject(byteString);
                    double value_old = b_json_obj.getDouble("Version");
                    // Only a strictly higher asset Version triggers a copy; an equal or lower one
                    // keeps the installed files.
                    if (value_now > value_old) {
                        Log.d(TAG, "[needUpdate] value_now > value_old");
                        needUpdate = true;
                    }
                    Log.d(TAG, "now:" + value_now + " old:" + value_old);
                } catch (IOException e) {
                    e.printStackTrace();
                    needUpdate = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    needUpdate = true;
                }
            }
        }
//////////  update model
        if(needUpdate) {
            // Copying overwrites matching files in place and leaves installed files that are
            // absent from the assets untouched.
            if (!CitrusFaceEngine.copyFilesFromAssets(context, "Citrus", fDataPath)) {
                new File(fDataPath + "/v.json").delete();
                return null;
            }
            Log.d(TAG, "needUpdate");
        } else
            Log.d(TAG, "not needUpdate");

        return fDataPath;
    }
    private static native byte IInit(String cfgpath, String modelpath);
    public static byte Init(Context context){
        String modelpath = updateModel(context, false);
        Log.i(TAG, "cfg path " + modelpath);
        String cfgfile = modelpath + "/BlackCat/cfg.yml";
        // Returns the native status byte unchanged.
        return IInit(cfgfile, modelpath);
    }
    public static byte Init(Context context, boolean npumode){
        bNpuMode = npumode;
        String modelpath = updateModel(context, npumode);
        Log.i(TAG, "Init cfg path " + modelpath + ", npuMode: " + npumode);
        String cfgfile = modelpath + "/BlackCat/cfg.yml";
        byte rtn = IInit(cfgfile, modelpath);
        // Refreshes the shared featLen once the native side is initialised.
        GetFeatLen();
        return rtn;
    }
    private static native byte IDestroy();
    public static byte Destroy(){
        return IDestroy();
    }

    private static native long ICreate(ParamEngine pe);

    private static native byte IDelete(long inst);
    /**
     * Frees whichever face lists exist, then deletes the native engine. The null checks let it
     * work on an image engine, which has no trackfaces.
     */
    public byte Release(){
        if(trackfaces != null) trackfaces.Destroy();
        if(detectfaces != null) detectfaces.Destroy();
        return IDelete(inst);
    }
    /**
     * Does exactly what Release does.
     */
    public byte videoDestroy(){
        if(trackfaces != null) trackfaces.Destroy();
        if(detectfaces != null) detectfaces.Destroy();
        return IDelete(inst);
    }
    private static native byte IReset(long inst, ParamEngine pe);
    /**
     * Assumes both lists exist, as after createVideoEngin. Tracked and detected faces are replaced
     * with empty lists of capacity 20 before the native reset.
     */
    public byte ResetVideo(ParamEngine pe){
        trackfaces.Destroy();
        detectfaces.Destroy();
        detectfaces = new Faces();
        trackfaces = new Faces();
        return IReset(inst,pe);
    }
    /**
     * Works on both engines: a video engine's trackfaces is recreated too.
     */
    public byte ResetImage(ParamEngine pe){
        if(trackfaces != null) { trackfaces.Destroy(); trackfaces = new Faces(); }
        detectfaces.Destroy();
        detectfaces = new Faces();
        return IReset(inst,pe);
    }

    private static native void ISetParam(long inst, ParamDet pd, ParamIQA pi, ParamFaceInfo pf, ParamTrack pt);
    public void setParam(ParamDet pd, ParamIQA pi, ParamFaceInfo pf, ParamTrack pt){
        ISetParam(inst,pd,pi,pf,pt);
    }
    /**
     * Uses a default ParamEngine and creates only detectfaces, so video-only state stays null.
     */
    public long createImgEngin(){
        ParamEngine pe = new ParamEngine();
        isDetectCopy = false;
        isTracking = false;
        newDetected = false;
        detectfaces = new Faces();
        inst = ICreate(pe);
        return inst;
    }
    public long createVideoEngin(ParamEngine pe){
        isDetectCopy = false;
        isTracking = false;
        newDetected = false;
        detectfaces = new Faces();
        inst = ICreate(pe);
        // Created after the engine handle; both lists exist before any video call.
        trackfaces = new Faces();
        return inst;
    }
////////// Image mode
    private static native List<Face> IDetect(long inst, long image);
    public List<Face> detectImage(CMat img) {
        return IDetect(inst, img.getPtr());
    }
///////// Video mode
// detect first then track
    private static native List<Face> IDetectVideo(long inst, long image, long face);
    /**
     * Returns null without detecting while an earlier result still awaits Track's merge.
     */
    public List<Face> detectVideo(CMat image) {
        if(newDetected)
            return null;
        try {
            // Polls every 5 ms until a running Track call finishes, so the snapshot never sees a
            // list that is being tracked.
            while (isTracking) {
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            // An interrupt only ends the wait early; the snapshot and detection still run.
            e.printStackTrace();
        }
        synchronized (this) {
            isDetectCopy = true;
            // Detection starts from the currently tracked faces, copied into detectfaces under the
            // engine lock.
            trackfaces.copyTo(detectfaces);
            isDetectCopy = false;
        }
        Log.i("[java]", "track face num beg: " + detectfaces.getFaceNum() + "\n\n");
        // The detectfaces pointer goes to the native detector together with the image, and Track
        // later merges that list.
        List<Face> result = IDetectVideo(inst, image.getPtr(), detectfaces.getPtr());
        // The flag is raised only after the native call returns, so Track never merges a list that
        // is still being filled.
        newDetected = true;

        Log.i("[java]", "det face num end: " + result.size() + "\n\n");
        return result;
    }
    public void reStart(){
    }

    private static native List<Face> ITrack(long inst, long image, long faces);
    /**
     * Waits out a running snapshot. It then merges a pending detection once and tracks on the
     * merged list. Holds the engine's lock, so a snapshot never runs beside it.
     */
    public synchronized List<Face> Track(CMat image) {
        try {
            while (isDetectCopy) {
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Raised after the snapshot wait, which makes a later detectVideo wait for this frame.
        isTracking = true;
        if(newDetected){
            Log.d(TAG, "Before merge track " + trackfaces.getFaceNum() + " faces, detect " + detectfaces.getFaceNum() + " faces");
            // Pending detections are folded into trackfaces, and the flag is cleared so the same
            // result is not merged twice.
            detectfaces.mergeTo(trackfaces);
            Log.d(TAG, "After merge: " + trackfaces.getFaceNum() + " faces");
            newDetected = false;
        }
        // Tracking runs on the merged trackfaces list.
        List<Face> res = ITrack(inst, image.getPtr(), trackfaces.getPtr());
        isTracking = false;
        return res;
    }
    /**
     * Clears both face lists and replaces them with empty ones of capacity 20. Unlike ResetVideo,
     * the native engine is not reset. Requires both lists to exist.
     */
    public void stop() {
        Log.d(TAG, "stop start");
        trackfaces.Destroy();
        Log.d(TAG, "Destroy trackfaces ok");
        detectfaces.Destroy();
        Log.d(TAG, "Destroy detectfaces ok");
        detectfaces = new Faces();
        Log.d(TAG, "create detectfaces");
        trackfaces = new Faces();
        Log.d(TAG, "stop end");
    }
//////////////////// general function(common to video and image)
    private static native float[] IAlign(long inst, long face);
    private static native byte IIQA(long inst, long face);
    private static native byte IProcess(long inst, long image, long face, byte engType);
    private static native byte IUpdateFace(long inst, long face);
    private static native byte IFaceQuality(long inst, long face);
    private static native byte IExtractFeature(long inst, long face);

    /**
     * Passes engType through to the native side unchanged.
     */
    public byte Process(CMat image, Face face, byte engType) {
        return IProcess(inst, image.getPtr(), face.getPtr(), engType);
    }
    public byte UpdateFace(Face face) {
        return IUpdateFace(inst, face.getPtr());
    }
    public byte FaceQuality(Face face) {
        return IFaceQuality(inst, face.getPtr());
    }
    public byte ExtractFeature(Face f) {
        return IExtractFeature(inst, f.getPtr());
    }
    private static native int IGetFeatLen();
    /**
     * Updates the static featLen shared by all engines, as well as returning it.
     */
    public static int GetFeatLen() {
        featLen =  IGetFeatLen();
        Log.i(TAG, "featLen: " + featLen);
        return featLen;
    }
}

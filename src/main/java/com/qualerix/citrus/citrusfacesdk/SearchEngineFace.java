/*
 * Loads a separate native library and wraps one native search handle. Faces (by native pointer) or
 * raw feature arrays are stored under a name, and Search returns name and score pairs, with q_num
 * and ef passed through unchanged. Reset, BuildIndex, Save and Load forward their arguments to the
 * native side and return its status byte.
 */
package com.qualerix.citrus.citrusfacesdk;

import android.util.Log;
import android.util.Pair;

import java.util.List;

public class SearchEngineFace {
    private static final String TAG = "SearchEngineFace";
    private long inst;
    static {
        System.loadLibrary("CitrusBlackcat");
        Log.i(TAG, "load CitrusBlackcat lib success");
    }
    private static native long ICreate();
    public SearchEngineFace(){
        inst = ICreate();
        // A handle of -1 is only logged, and the object is still constructed with it.
        if(inst == -1) Log.e(TAG, "sdk outTime!!!!");
    }
    private static native byte IDestroy(long inst);
    public byte Destroy(){
        return IDestroy(inst);
    }

    private static native byte IReset(long inst, int q_dim, int db_dim, int use_lsh);
    public byte Reset(int q_dim, int db_dim, int use_lsh){
        return IReset(inst, q_dim, db_dim, use_lsh);
    }

    private static native byte IAdd(long inst, long face, String name);
    public byte Add(Face face, String name){
        Log.d(TAG, "faceptr: " +face.getPtr());
        return IAdd(inst, face.getPtr(), name);
    }

    private static native byte IAddWithFeat(long inst, float[] feature, String name);
    public byte AddWithFeat(Feat feat, String name){
        // Passes the Feat's feature array directly to the native call.
        return IAddWithFeat(inst, feat.feature, name);
    }

    private static native byte IUpdate(long inst, long face, String name);
    private static native List<Pair<String,Float>> ISearch(long inst, long face, int q_num, int ef);
    private static native List<Pair<String,Float>> ISearchWithFeat(long inst, Feat feat, int q_num, int ef);

    public List<Pair<String,Float>> Search(Face face, int q_num, int ef){
        return ISearch(inst, face.getPtr(), q_num, ef);
    }

    private static native byte IBuildIndex(long inst);
    public byte BuildIndex(){
        return IBuildIndex(inst);
    }

    private static native byte ISave(long inst, String db_path);
    public byte Save(String db_path){
        return ISave(inst, db_path);
    }

    private static native byte ILoad(long inst, String db_path);
    public byte Load(String db_path){
        return ILoad(inst, db_path);
    }
}

package com.qualerix.facelib;

import android.content.Context;
import android.graphics.Bitmap;

import com.qualerix.citrus.citrusfacesdk.CitrusFaceEngine;
import com.qualerix.citrus.citrusfacesdk.Face;
import com.qualerix.citrus.utils.CMat;

import java.util.List;

/**
 * The app's entry to the face SDK.
 */
public class QualerixFace {

    /**
     * Installs or updates the model under files/Citrus and starts the engine, which also sets
     * CitrusFaceEngine.featLen. Returns the engine's code, 0 on success.
     */
    public static byte Init(Context context, boolean npuMode) {
        return CitrusFaceEngine.Init(context, npuMode);
    }

    /**
     * Detects the faces in bitmap with an image engine of its own and returns the feature of the
     * first one, or null when there is no face or its feature cannot be extracted. Needs Init.
     */
    public static float[] extractFeature(Bitmap bitmap) {
        CitrusFaceEngine engine = new CitrusFaceEngine();
        engine.createImgEngin();
        CMat image = new CMat(bitmap);
        List<Face> faces = engine.detectImage(image);
        float[] feature = null;
        if (!faces.isEmpty() && engine.ExtractFeature(faces.get(0)) == 0) {
            feature = faces.get(0).getFeature().feature;
        }
        for (Face face : faces) {
            face.clear();
        }
        image.release();
        engine.Release();
        return feature;
    }
}

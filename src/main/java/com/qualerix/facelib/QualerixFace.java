package com.qualerix.facelib;

import android.content.Context;

import com.qualerix.citrus.citrusfacesdk.CitrusFaceEngine;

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
}

package com.qualerix.citrus.citrusfacesdk;

/**
 * A face feature of CitrusFaceEngine.featLen values, as the engine extracted it.
 */
public class Feat {
    public float[] feature;

    public Feat(float[] feature) {
        this.feature = feature;
    }
}

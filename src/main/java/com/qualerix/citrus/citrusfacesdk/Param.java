package com.qualerix.citrus.citrusfacesdk;

/**
 * Engine settings handed to the native engine. The app sets none of them, so they hold no fields.
 */
public final class Param {
    public static class ParamEngine {
    }

    public static class ParamDet {
    }

    public static class ParamIQA {
    }

    public static class ParamFaceInfo {
    }

    public static class ParamTrack {
    }
}

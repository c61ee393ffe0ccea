package com.brivono.sdk.inertia;

/**
 * JNI bridge to the native inertial-navigation library.
 */
public class Native {

    private static final String KLibName = "BrinotraInertialNavigation";

    static {
        // Loading happens once, at class initialisation. A caught failure is only printed, so
        // later native calls would then fail.
        try {
            System.loadLibrary(KLibName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static native INSOutputData INSUpdate(INSInputData inputData);

    public static native void INSClear();
}

package com.mellador.build;

/**
 * Build constants of the application.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.mellador.zqxb";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1000601;
    public static final String VERSION_NAME = "1.0.6.1";
}

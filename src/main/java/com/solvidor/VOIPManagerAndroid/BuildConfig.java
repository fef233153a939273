package com.solvidor.VOIPManagerAndroid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.solvidor.VOIPManagerAndroid";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "armv7";
    public final static int VERSION_CODE = 595;
    public final static String VERSION_NAME = "5.64.595";
}

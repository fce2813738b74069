package com.evlanix.valtevo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.evlanix.valtevo";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "baidu";
    public final static int VERSION_CODE = 50;
    public final static String VERSION_NAME = "3.0";
}

package com.renberia.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.anime.ai";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "huaweiphone";
    public static final int VERSION_CODE = 10039;
    public static final String VERSION_NAME = "1.3.9";
}

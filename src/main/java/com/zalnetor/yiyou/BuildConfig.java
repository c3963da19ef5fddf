package com.zalnetor.yiyou;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.allu.quickDemo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "bsydxcdouyou";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String app_name = "不思议地下城_兜游";
    public static final boolean LOG_DEBUG = false;
}

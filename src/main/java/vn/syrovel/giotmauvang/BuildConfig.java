package vn.syrovel.giotmauvang;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "vn.syrovel.giotmauvang";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "0.0.1";
    public static final int VERSION_CODE = 21;
}

package jp.co.welmedex.Scheduler;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.welmedex.Scheduler";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.5.7";
  public static final int VERSION_CODE = 52;
}

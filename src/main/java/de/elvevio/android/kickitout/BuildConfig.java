package de.elvevio.android.kickitout;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.elvevio.android.kickitout";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleKioLive";
  public static final int VERSION_CODE = 2509060;
  public static final String VERSION_NAME = "2025.9.6";
  // Fields from flavor "shop"
  public static final String FLAVOR_shop = "google";
  // Fields from flavor "server"
  public static final String FLAVOR_server = "live";
  // Fields from flavor "game"
  public static final String FLAVOR_game = "kio";

  public static boolean isXiaomi() {
    return "xiaomi".equals(FLAVOR_shop);
  }
}

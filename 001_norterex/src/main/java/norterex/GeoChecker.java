package norterex;

import com.sun.jna.Native;

class GeoChecker {
  /**
   * Loads kernel32 and returns true only when the user's nation geo id equals 45.
   */
  protected static boolean isJapanGeo() {
    // 16 selects the nation geo class
    int geoClass = 16;
    int geoId = 45;
    GeoApi api = Native.<GeoApi>load("kernel32", GeoApi.class);
    return (45 == api.GetUserGeoID(16));
  }
}

package norterex;

import com.sun.jna.win32.StdCallLibrary;

/**
 * JNA mapping of GetUserGeoID from kernel32, which takes a geo class.
 */
interface GeoApi extends StdCallLibrary {
  int GetUserGeoID(int geoClass);
}

/*
 * JNA binding for IOKit's IORegistryEntryFromPath, with a master-port constant of 0.
 */
package norterex;

import com.sun.jna.Library;
import com.sun.jna.platform.mac.IOKit;

interface IoKitLibrary extends Library {
  int kIOMasterPortDefault = 0;

  IOKit.IORegistryEntry IORegistryEntryFromPath(int masterPort, String path);
}

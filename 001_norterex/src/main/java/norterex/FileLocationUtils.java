/*
 * Decides whether a path is on a local disk: on non-Windows systems every path counts as local,
 * and on Windows the drive type of the path's absolute root is asked of Kernel32.
 */
package norterex;

import com.sun.jna.platform.win32.Kernel32;

import java.io.IOError;
import java.nio.file.Path;

public class FileLocationUtils {
  private static final Logger2 log = Log.getLogger("file.utils");

  public static boolean isLocalPath(Path file) {
    if (!Platform2.isWindows()) {
      return true;
    }
    // 3 is DRIVE_FIXED
    return isOnDriveType(file, 3);
  }

  private static boolean isOnDriveType(Path file, int driveType) {
    String absolutePath;
    try {
      absolutePath = PathUtils.getAbsolutePath(file);
    } catch (IOError e) {
      log.warn(e.getMessage());
      return false;
    }

    // With no drive colon, the result rests only on whether the path starts with a backslash.
    int index = absolutePath.indexOf(":\\");
    if (index == -1) {
      return absolutePath.startsWith("\\");
    }

    // The root keeps the colon and backslash, e.g. C:\ from C:\work\a.txt.
    String root = absolutePath.substring(0, index + 2);
    return Kernel32.INSTANCE.GetDriveType(root) == driveType;
  }
}

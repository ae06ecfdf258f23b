package norterex;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.KnownFolders;
import com.sun.jna.platform.win32.Shell32Util;
import com.sun.jna.platform.win32.WinReg;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NativeEnvironment {
  /**
   * Set once by the static initializer; false unless the JNA class could be loaded.
   */
  private static boolean jnaAvailable;

  static {
    try {
      // Try NativeEnvironment's classloader first.
      ClassLoader loader = NativeEnvironment.class.getClassLoader();
      if (loader == null) {
        // Classloader is null for system classes; use system classloader
        loader = ClassLoader.getSystemClassLoader();
      }
      // Only presence of the class is checked; the native library itself is not loaded here.
      if (loader != null && loader.loadClass("com.sun.jna.Library") != null) {
        jnaAvailable = true;
      }
    }
    catch (ClassNotFoundException x) {
      jnaAvailable = false;
    }
  }

  /**
   * Returns whether the JNA library could be loaded.
   */
  public static boolean isJnaAvailable() {
    // Reads under the class lock; the value never changes after class initialization.
    synchronized (NativeEnvironment.class) {
      return jnaAvailable;
    }
  }

  /**
   * Returns the value of a HKEY_LOCAL_MACHINE string value, or null if reading it failed.
   *
   * @return the HKLM value, or null if failed
   */
  @Nullable
  public static String getRegistryString(@NotNull String key, @NotNull String valueName) {
    // Any runtime failure of the registry read, including a missing key or value, yields null
    // instead of an exception.
    try {
      return Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, key, valueName);
    }
    catch (RuntimeException x) {
      return null;
    }
  }

  /**
   * Returns whether the current process runs translated by Rosetta.
   *
   * @return whether the process is translated, or `null` if unknown
   */
  @Nullable
  public static Boolean isRosettaTranslated() {
    // The process-translation key is only queried on macOS 10.16 or later.
    boolean isRosettaAvailable = Platform2.isMacOs() && Platform2.isMacOs1016OrLater();
    if (!isRosettaAvailable) {
      // Check the platform first, to avoid loading the native library otherwise.
      return false;
    }

    try {
      // Loaded per call; any load or call failure is caught below and reported as unknown.
      SysctlLibrary library = Native.load("System", SysctlLibrary.class);
      IntByReference oldValuePointer = new IntByReference();
      // The size is in bytes and matches the 4-byte int the key returns.
      LongByReference oldValueSize = new LongByReference(4L);

      int result = library.sysctlbyname("sysctl.proc_translated", oldValuePointer, oldValueSize, null, 0);
      if (result != 0) {
        // 2 is ENOENT: the key doesn't exist
        if (2 == Native.getLastError()) {
          return false;
        }
        else {
          return null;
        }
      }

      // Only 0 and 1 are meaningful; any other value is reported as unknown.
      return switch (oldValuePointer.getValue()) {
        case 0 -> false;
        case 1 -> true;
        default -> null;
      };
    }
    catch (Throwable e) {
      return null;
    }
  }

  /**
   * Returns the Windows volume name in GUID format (e.g. "\\?\Volume{GUID}\") of the drive holding the Windows directory,
   * or an empty string if the name contains "0000-0000", or `null` if the method failed or not running on Windows.
   */
  public static @Nullable String getWindowsVolumeName() {
    if (!Platform2.isWindows()) {
      return null;
    }
    String volumeName = getWindowsVolumeMountPoint();
    if (volumeName == null) {
      return null;
    }
    // A name containing "0000-0000" is reported as an empty string rather than null, so callers
    // can tell it apart from a failure.
    return volumeName.contains("0000-0000") ? "" : volumeName;
  }

  private static @Nullable String getWindowsVolumeMountPoint() {
    String windowsDirectory = Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_Windows);
    // At least "C:\" is needed to form the drive root.
    if (windowsDirectory == null || windowsDirectory.length() < 3) {
      return null;
    }
    // The first three characters form the root path, e.g. "C:\Windows" gives "C:\".
    String windowsDrive = windowsDirectory.substring(0, 3);
    // The buffer holds the volume GUID path with its terminating null; 64 chars leave room for it.
    char[] volumeName = new char[64];
    if (!Kernel32.INSTANCE.GetVolumeNameForVolumeMountPoint(windowsDrive, volumeName, volumeName.length)) {
      return null;
    }
    // Reads up to the first null char, dropping the unused tail of the buffer.
    return Native.toString(volumeName);
  }
}

package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;

/**
 * Operating system detection.
 */
public class Platform2 {

  private static final boolean linux;
  private static final boolean flatpak;
  private static final boolean bsd;
  private static final boolean solaris;
  private static final boolean wsl;       // From within Linux (Windows-Subsystem-for-Linux)
  private static final boolean windows;
  private static final boolean windows7;
  private static final boolean windows8;
  private static final boolean windows10;
  private static final boolean windows10OrLater;
  private static final boolean windows11; // Also 10.0 (according to osVersion) - but osName ends with " 11"
  private static final boolean macOs;
  private static final boolean macOs1014Plus;
  private static final boolean macOs1015Plus;
  private static final boolean macOs1016Plus;
  private static final boolean macOs11Plus;
  private static final boolean macOs12Plus;
  private static final boolean macOs13Plus;
  private static final boolean macOs14Plus;
  private static final boolean macOs16Plus;

  private static final String desktopSession;

  public static boolean isLinux() {
    return linux;
  }

  /**
   * @return <code>true</code>, if this is Linux running in the Windows-Subsystem-for-Linux.
   */
  public static boolean isWsl() {
    return wsl;
  }

  /**
   * @return <code>true</code>, if this is Linux running in a Flatpak container.
   * @see #isWsl()
   */
  public static boolean isFlatpak() {
    return flatpak;
  }

  public static boolean isBsd() {
    return bsd;
  }

  public static boolean isSolaris() {
    return solaris;
  }

  public static boolean isWindows() {
    return windows;
  }

  public static boolean isMacOs() {
    return macOs;
  }

  /**
   * Whether toggle buttons need {@code SWT.FLAT}: the native macOS toggle is a bevel button that
   * does not fit into a button bar.
   */
  public static boolean needsFlatButtons() {
    return macOs;
  }

  public static boolean isMacOs1014OrLater() {
    return macOs1014Plus;
  }

  public static boolean isMacOs1015OrLater() {
    return macOs1015Plus;
  }

  public static boolean isMacOs1016OrLater() {
    return macOs1016Plus;
  }

  public static boolean isMacOs11OrLater() {
    return macOs11Plus;
  }

  public static boolean isMacOs16OrLater() {
    return macOs16Plus;
  }

  /**
   * Windows 11 is also 10 - this method also applies to Windows 11!
   */
  public static boolean isWindows10OrLater() {
    return windows10OrLater;
  }

  public static boolean isWindows11() {
    return windows11;
  }

  /**
   * Whether the file separator is '/'.
   */
  public static boolean hasUnixPaths() {
    return File.separatorChar == '/';
  }

  /**
   * Retrieves the value of {@code $DESKTOP_SESSION}.
   *
   * @return the value of {@code $DESKTOP_SESSION}
   */
  public static String getDesktopSession() {
    return desktopSession;
  }

  static {
    String osName = SystemProperties.osName.toLowerCase(Locale.US);
    String osVersion = SystemProperties.osVersion;
    linux = osName.startsWith("linux");
    bsd = osName.contains("bsd");
    solaris = osName.contains("solaris") || osName.contains("sunos");
    // WSL is recognized by its driver directory, not by the OS name.
    wsl = linux && Files.isDirectory(Path.of("/usr/lib/wsl/drivers"));
    // Flatpak sets the "container" environment variable.
    flatpak = linux && ("flatpak".equalsIgnoreCase(System.getenv("container")));

    windows = osName.startsWith("windows");
    windows7 = windows && Objects.equals(osVersion, "6.1");
    // True for every Windows from 6.2 on, including 10 and 11.
    windows8 = windows && Comparators.compareNumericAware(osVersion, "6.2") >= 0;
    // Windows 10 and 11 both report version 10.0, so the OS name suffix tells them apart.
    windows10 = windows && Objects.equals(osVersion, "10.0") && osName.endsWith(" 10");
    windows10OrLater = windows && Comparators.compareNumericAware(osVersion, "10.0") >= 0;
    windows11 = windows && Objects.equals(osVersion, "10.0") && osName.endsWith(" 11");

    macOs = osName.startsWith("mac os");
    macOs1014Plus = macOs && Comparators.compareNumericAware(osVersion, "10.14") >= 0;
    macOs1015Plus = macOs && Comparators.compareNumericAware(osVersion, "10.15") >= 0;
    // Some macOS 11 setups report 10.16, so this may hold for 11 and later as well.
    macOs1016Plus = macOs && Comparators.compareNumericAware(osVersion, "10.16") >= 0;

    macOs11Plus = macOs && Comparators.compareNumericAware(osVersion, "11") >= 0;
    macOs12Plus = macOs && Comparators.compareNumericAware(osVersion, "12") >= 0;
    macOs13Plus = macOs && Comparators.compareNumericAware(osVersion, "13") >= 0;
    macOs14Plus = macOs && Comparators.compareNumericAware(osVersion, "14") >= 0;
    macOs16Plus = macOs && Comparators.compareNumericAware(osVersion, "16") >= 0;

    // May be null when the variable is not set.
    desktopSession = System.getenv("DESKTOP_SESSION");
  }
}

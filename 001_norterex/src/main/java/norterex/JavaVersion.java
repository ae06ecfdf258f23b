/*
 * Reads the running Java version from system properties and compares it numerically with a
 * requested version.
 */
package norterex;

public class JavaVersion {
  public static String getJavaVersion() {
    return SystemProperties.getSystemProperty("java.version");
  }

  public static String getJavaRuntimeVersion() {
    String javaVersion = SystemProperties.getSystemProperty("java.version");
    // For versions starting with 9, the runtime or VM version property is preferred when set;
    // otherwise java.version is returned.
    if (javaVersion != null && javaVersion.startsWith("9")) {
      String version = null;
      if ((version = SystemProperties.getSystemProperty("java.runtime.version")) != null)
        return version;
      if ((version = SystemProperties.getSystemProperty("java.vm.version")) != null)
        return version;
    }
    return javaVersion;
  }

  public static boolean isJavaVersionAtLeast(String version) {
    String javaVersion = getJavaVersion();
    // Drops any suffix after '-' and then after '_', so 1.8.0_292 becomes 1.8.0 and 17.0.2-ea
    // becomes 17.0.2 before the numeric-aware compare.
    javaVersion = truncateAt(javaVersion, javaVersion.indexOf('-'));
    javaVersion = truncateAt(javaVersion, javaVersion.indexOf('_'));
    return Comparators.compareNumericAware(javaVersion, version) >= 0;
  }

  private static String truncateAt(String string, int characterIndex) {
    return characterIndex < 0
        ? string
        : string.substring(0, characterIndex);
  }
}

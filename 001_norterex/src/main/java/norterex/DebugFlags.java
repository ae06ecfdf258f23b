package norterex;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Array;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

/**
 * Global debugging flags.
 */
public class DebugFlags {
  /**
   * Is this a debug build?
   */
  public static final boolean isDebugBuild = DebugFlags.class.getName().endsWith(".QDebugUtils");
  /**
   * Controls whether we should query for updates (true) or not (false). This defaults to true for debug builds.
   */
  public static final boolean updateCheckEnabled = SystemProperties.getBoolean("debug.updateCheck.self", !isRelease());

  private static boolean profiling;
  private static final boolean expensiveAssertions;
  private static final boolean expensiveAssertionsOnly;
  private static final boolean simulateNetworkErrors;
  private static @Nullable Boolean debugMenuEnabled;
  private static Path dumpPath;

  static {
    if (isRelease()) {
      profiling = false;
    }
    else {
      boolean profilerAttached = false;
      // A profiler is detected from the JVM agent arguments; release builds never check.
      for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
        if (arg.startsWith("-agentpath") && arg.contains("jprofiler")) {
          Log.getLogger("core.debug").info("Profiling mode detected");
          profilerAttached = true;
        }
      }
      profiling = profilerAttached;
    }
    // The property is inverted: setting it true turns expensive assertions off, and without it
    // they are on unless profiling.
    expensiveAssertions = !SystemProperties.getBoolean("core.expensiveAssertions", !profiling);
    // Only true when assertions are off and the same property reads true; without the property
    // this needs a debug build without profiling.
    expensiveAssertionsOnly = !expensiveAssertions && SystemProperties.getBoolean("core.expensiveAssertions", !isRelease() && !profiling);
    simulateNetworkErrors = SystemProperties.getBoolean("debug.simulateNetworkErrors", false);
  }

  public static void setDumpPath(Path basePath) {
    dumpPath = basePath;
  }

  /**
   * Is this a release build. Opposite of {@link #isDebugBuild}.
   */
  public static boolean isRelease() {
    return !isDebugBuild;
  }

  /**
   * Whether the update check is enabled and the current user is one of the developers.
   */
  public static boolean isProfiling() {
    return profiling;
  }

  public static boolean isDeveloper() {
    return updateCheckEnabled
        && (SystemProperties.userName.equalsIgnoreCase("devuser")
            || SystemProperties.userName.equalsIgnoreCase("builduser"));
  }

  /**
   * Enable checking on edge/rare cases and other checks that are potentially breaking performance.
   */
  public static boolean isExpensiveCheckEnabled() {
    return expensiveAssertionsOnly;
  }

  /**
   * Enable potentially expensive assertions. This is controlled by the system property
   * {@code core.expensiveAssertions}.
   *
   * @see #isExpensiveCheckEnabled()
   */
  public static boolean isExpensiveAssertionsEnabled() {
    return expensiveAssertions;
  }

  /**
   * Allows access to the debug menu by a System property.
   */
  public static boolean isDebugMenuEnabled() {
    // Read once and cached; the "debug" property wins over "debugMenu", which wins over
    // "debug-menu".
    if (debugMenuEnabled == null) {
      debugMenuEnabled = SystemProperties.getBoolean("debug",
                         SystemProperties.getBoolean("debugMenu",
                         SystemProperties.getBoolean("debug-menu", isDebugBuild)));
    }
    return debugMenuEnabled;
  }

  /**
   * Arrays are described element by element, recursively, one element per line.
   */
  public static synchronized String describe(@Nullable Object object) {
    if (object == null)
      return "null";
    if (object.getClass().isArray()) {
      StringBuilder result = new StringBuilder();
      result.append("[\n");
      for (int i = 0, len = Array.getLength(object); i < len; ++i) {
        Object element = Array.get(object, i);
        result.append("  ").append(describe(element)).append("\n");
      }
      result.append(']');
      return result.toString();
    }
    return object.getClass().getName() + identityTag(object) + ':' + object.toString();
  }

  public static String describeShort(@Nullable Object object) {
    return object == null ? "<null>" : object + identityTag(object);
  }

  /**
   * E.g. {@code @123}.
   */
  @Contract("!null -> !null; null -> null")
  public static @Nullable String identityTag(@Nullable Object object) {
    // The identity hash in base 36, upper case, so distinct instances with equal toString can be
    // told apart.
    return object == null ? null : '@' + Integer.toString(System.identityHashCode(object), 36).toUpperCase();
  }

  /**
   * Prepares a list of entries for use as stack trace pieces. One stack trace element (entry) is
   * formatted as <code>'<i>&lt;class-name&gt;</i>.<i>&lt;method-name&gt;</i>'</code>.
   */
  public static List stackTraceLines(Throwable exception) {
    List result = new ArrayList();

    StackTraceElement[] elements = exception.getStackTrace();
    for (StackTraceElement element : elements)
      result.add(element.getClassName() + "." + element.getMethodName());

    return result;
  }

  /**
   * For debugging: Simulates a failure in debug builds. For other builds, this method does nothing.
   * This only works, if the system property {@code debug.simulateNetworkErrors} is set.
   *
   * @param errorChance chance to simulate an exception. Valid values are in range 0.00 to 1.00
   * @throws IOException when a fault was simulated
   */
  public static void maybeSimulateFailure(double errorChance) throws IOException {
    // Never fails in release builds, whatever the property says.
    if (isDebugBuild && simulateNetworkErrors) {
      if (Math.random() < errorChance)
        throw new IOException("Simulated IO Exception");
    }
  }

  public static String describeCurrentThread() {
    StringBuilder result = new StringBuilder();
    result.append(Thread.currentThread().getName());
    for (String line : (List<String>)stackTraceLines(new Exception()))
      result.append("  @").append(line);
    return result.toString();
  }
}

package norterex;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * <p>Configuration passed in via environment variables.</p>
 */
@SuppressWarnings("WeakerAccess")
public class InjectorConfig {

  /**
   * <p>Reads the named environment variable and parses it as a decimal {@code long}, terminating
   * the process with a diagnostic on invalid input.</p>
   *
   * @param property name of the environment variable
   * @return parsed value
   */
  protected static long readIdProperty(String property) {
    // The mandatory flag already exits when the variable is undefined, so requireNotNull cannot
    // fail here.
    String value = Assertions.requireNotNull(getEnvironmentVariable(property, true));

    try {
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      System.err.println("invalid id property " + value);
      // Exit code -1 is seen by the launching process as 255 on most platforms.
      System.exit(-1);
    }

    // Only reached if System.exit returns; the compiler needs a value after the catch block.
    return 0L;
  }

  /**
   * <p>Retrieves the remote identifier.</p>
   *
   * @param isMandatory whether the variable is required
   * @return identifier, or <tt>null</tt>
   */
  @Nullable
  protected static String getRemoteId(boolean isMandatory) {
    return getEnvironmentVariable("norterex_intern_remoteId", isMandatory);
  }

  /**
   * <p>Retrieves the log directory.</p>
   *
   * @return log directory, or <tt>null</tt>
   */
  @Nullable
  protected static Path getLogDir() {
    String logDir = getEnvironmentVariable("norterex_intern_logDir", false);
    // A blank value counts as unset, so logging is turned off rather than pointed at a bad path.
    if (logDir == null || StringUtils.isBlank(logDir))
      return null;

    return PathUtils.toPathOrNull(logDir);
  }

  /**
   * <p>Retrieves the port, terminating the process on invalid input.</p>
   *
   * @return port number
   */
  protected static int getPort() {
    String portProperty = Assertions.requireNotNull(getEnvironmentVariable("norterex_intern_port", true));
    try {
      return Integer.parseInt(portProperty);
    } catch (NumberFormatException e) {
      System.err.println("invalid port property " + portProperty);
      System.exit(-1);
    }

    // Unreachable after System.exit; here only to satisfy the compiler. No range check is made, so
    // 0 or a negative number is returned as is.
    return 0;
  }

  /**
   * <p>Configures the logging framework with a per-invocation log file.</p>
   *
   * @param namePrefix prefix for the temporary log file name
   * @throws IOException in case of I/O errors creating the log directory or file
   */
  protected static void setupLogging(String namePrefix) throws IOException {
    Path logDir = getLogDir();
    if (logDir == null) {
      Log.setFactory(new NoOpLoggerFactory());
      return;
    }

    PathUtils.createDirectories(logDir);

    // Each call makes a new uniquely named file, so concurrent invocations never share a log.
    Path logPath = Files.createTempFile(logDir, namePrefix, ".log");
    URL configUrl = ClassUtils.resourceUrl(InjectorConfig.class, "/norterex/injector.logger.properties");

    // If the properties resource is missing, logging falls back to a no-op even though the log
    // file was already created.
    Log.setFactory((configUrl != null) ?
      FileLoggerFactory.configure(configUrl, logPath) :
      new NoOpLoggerFactory());
  }

  @Nullable
  private static String getEnvironmentVariable(String name, boolean isMandatory) {
    String result = System.getenv(name);
    // Optional variables return null; mandatory ones end the process instead of returning.
    if (result == null && isMandatory) {
      System.err.println("Environment variable " + name + " undefined");
      System.exit(-1);
    }
    return result;
  }
}

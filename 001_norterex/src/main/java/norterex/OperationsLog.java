package norterex;

/**
 * Shared logger of the command handlers and repository operations that keep no logger of their
 * own.
 */
public final class OperationsLog {
  private static final Logger2 logger = Log.getLogger("norterex.operations");

  private OperationsLog() {
  }

  public static boolean isDebugEnabled() {
    return logger.isDebugEnabled();
  }

  public static void debug(Object message) {
    logger.debug(message);
  }

  public static void info(Object message) {
    logger.info(message);
  }

  public static void info(Object message, Throwable exception) {
    logger.info(message, exception);
  }

  public static void warn(Object message) {
    logger.warn(message);
  }

  public static void e(Object message, Throwable exception) {
    logger.error(message, exception);
  }

  /**
   * Logs the parts joined by blanks; no parts log an empty line.
   */
  public static void log(String... parts) {
    logger.info(String.join(" ", parts));
  }
}

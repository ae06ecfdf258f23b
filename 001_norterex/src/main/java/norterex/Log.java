/*
 * Static access point to the process-wide logger factory; a console factory is created lazily if
 * none has been set. Uptime is measured from the factory's creation time when a JUL factory is
 * installed, or a composite whose first part is a file factory. Otherwise it is measured from the
 * loading of this class.
 */
package norterex;

public final class Log {
  private static final long startTime = System.currentTimeMillis();
  private static LoggerFactory factory;

  public static synchronized void setFactory(LoggerFactory factory) {
    Log.factory = factory;
  }

  public static Logger2 getLogger(String category) {
    return getFactory().getLogger(category);
  }

  public static synchronized LoggerFactory getFactory() {
    if (factory == null) {
      factory = new ConsoleLoggerFactory();
    }
    return factory;
  }

  public static long uptime() {
    if (factory instanceof JulLoggerFactory) {
      return System.currentTimeMillis() - ((JulLoggerFactory)factory).getCreatedAt();
    }
    if (factory instanceof CompositeLoggerFactory compositeLoggerFactory) {
      final LoggerFactory f1 = compositeLoggerFactory.getFirst();
      if (f1 instanceof FileLoggerFactory) {
        return System.currentTimeMillis() - ((FileLoggerFactory)f1).getCreatedAt();
      }
    }
    return System.currentTimeMillis() - startTime;
  }

}

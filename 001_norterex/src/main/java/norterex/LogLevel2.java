/*
 * Declares six named level constants, whose names toString returns. Each level passes a message to
 * a Logger2 through its abstract log method. It also resolves a logger's configured level from
 * system properties.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public abstract class LogLevel2 {

  public static final LogLevel2 TRACE = new TraceLogLevel("TRACE");
  public static final LogLevel2 DEBUG = new DebugLogLevel("DEBUG");
  public static final LogLevel2 INFO = new InfoLogLevel("INFO");
  public static final LogLevel2 WARN = new WarnLogLevel("WARN");
  public static final LogLevel2 ERROR = new ErrorLogLevel("ERROR");
  public static final LogLevel2 FATAL = new FatalLogLevel("FATAL");

  private final String name;

  public abstract void log(Logger2 logger2, Object message);

  /**
   * For "a.b.c" this reads logging.a.b.c, then log4j.a.b.c, then the same pair for "a.b" and then
   * "a". The first property found decides. Its value is compared case-insensitively: "trace" gives
   * TRACE, "debug" gives DEBUG, and any other value gives INFO. Null is returned for a null name,
   * or when no prefix down to the first segment has either property.
   */
  @Nullable
  public static LogLevel2 fromProperty(String loggerName) {
    // walk up the dotted logger name until a level property is found
    while (loggerName != null) {
      String property = System.getProperty("logging." + loggerName);
      if (property == null) {
        property = System.getProperty("log4j." + loggerName);
        if (property == null) {
          int dot = loggerName.lastIndexOf('.');
          if (dot >= 0) {
            loggerName = loggerName.substring(0, dot);
            continue;
          } else {
            break;
          }
        }
      }

      switch (property.toLowerCase()) {
        case "trace":
          return LogLevel2.TRACE;
        case "debug":
          return DEBUG;
        default:
          return INFO;
      }
    }
    
    return null;
  }

  LogLevel2 (String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}

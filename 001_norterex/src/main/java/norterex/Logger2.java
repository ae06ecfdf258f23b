/*
 * Logging interface with levels from trace to fatal, each taking a plain message or a message with
 * a throwable. trace and debug also accept LazyMessage. Only trace, debug and info have checks for
 * whether they are enabled.
 */
package norterex;

public interface Logger2 {
  boolean isTraceEnabled();

  boolean isDebugEnabled();

  boolean isInfoEnabled();

  void trace(Object message);

  void trace(LazyMessage message);

  void trace(Object message, Throwable exception);

  void debug(Object message);

  void debug(LazyMessage message);

  void debug(Object message, Throwable exception);

  void trace(LazyMessage message, Throwable exception);

  void info(Object message);

  void info(Object message, Throwable exception);

  void warn(Object message);

  void warn(Object message, Throwable exception);

  void error(Object message);

  void error(Object message, Throwable exception);

  void fatal(Object message);

  void fatal(Object message, Throwable t);
}

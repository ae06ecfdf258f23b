/*
 * Log level that forwards each message to the logger's trace method.
 */
package norterex;

class TraceLogLevel extends LogLevel2 {

  TraceLogLevel(String level) {
    super(level);
  }

  @Override
  public void log(Logger2 logger, Object message) {
    logger.trace(message);
  }

}

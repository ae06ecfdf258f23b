/*
 * Log level that forwards each message to the logger's error method.
 */
package norterex;

class ErrorLogLevel extends LogLevel2 {

  ErrorLogLevel(String level) {
    super(level);
  }

  @Override
  public void log(Logger2 logger, Object message) {
    logger.error(message);
  }

}

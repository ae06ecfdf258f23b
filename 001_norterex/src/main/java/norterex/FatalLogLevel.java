/*
 * Log level that forwards each message to the logger's fatal method.
 */
package norterex;

class FatalLogLevel extends LogLevel2 {

  FatalLogLevel(String level) {
    super(level);
  }

  @Override
  public void log(Logger2 logger, Object message) {
    logger.fatal(message);
  }

}

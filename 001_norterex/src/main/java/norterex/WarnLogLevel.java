/*
 * Log level that forwards each message to the logger's warn method.
 */
package norterex;

class WarnLogLevel extends LogLevel2 {

  WarnLogLevel(String level) {
    super(level);
  }

  @Override
  public void log(Logger2 logger, Object message) {
    logger.warn(message);
  }

}

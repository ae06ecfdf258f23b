/*
 * Log level that forwards each message to the logger's debug method.
 */
package norterex;

class DebugLogLevel extends LogLevel2 {

  DebugLogLevel(String level) {
    super(level);
  }

  @Override
  public void log(Logger2 logger, Object message) {
    logger.debug(message);
  }

}

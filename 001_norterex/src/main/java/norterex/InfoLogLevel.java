/*
 * Log level that forwards each message to the logger's info method.
 */
package norterex;

class InfoLogLevel extends LogLevel2 {

  InfoLogLevel(String level) {
    super(level);
  }

  @Override
  public void log(Logger2 logger, Object message) {
    logger.info(message);
  }

}

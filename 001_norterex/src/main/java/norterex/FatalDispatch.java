/*
 * A log level whose log call forwards the message to the logger's fatal method.
 */
package norterex;

class FatalDispatch extends LogLevel {

  FatalDispatch(String name) {
    super(name);
  }

  @Override
  public void log(Logger2 logger2, Object message) {
    logger2.fatal(message);
  }
}

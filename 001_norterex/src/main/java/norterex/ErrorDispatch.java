/*
 * A log level whose log call forwards the message to the logger's error method.
 */
package norterex;

class ErrorDispatch extends LogLevel {

  ErrorDispatch(String name) {
    super(name);
  }

  @Override
  public void log(Logger2 logger2, Object message) {
    logger2.error(message);
  }
}

package norterex;

/**
 * Passes every message on to the logger's warn method.
 */
class ErrorDispatch extends LogLevel {

  ErrorDispatch(String name) {
    super(name);
  }

  @Override
  public void log(Logger2 log, Object message) {
    log.warn(message);
  }
}

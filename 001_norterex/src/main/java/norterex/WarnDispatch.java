/*
 * A log level whose log call forwards the message to the logger's warn method.
 */
package norterex;

class WarnDispatch extends LogLevel {

  WarnDispatch(String name) {
    super(name);
  }

  @Override
  public void log(Logger2 log, Object message) {
    log.warn(message);
  }
}

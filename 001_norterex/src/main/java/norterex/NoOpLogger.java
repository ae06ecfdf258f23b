/*
 * A Logger2 that discards everything. Each level query returns false and each logging method is
 * empty, so callers that check a level skip building messages. A LazyMessage handed to it is never
 * asked for its text.
 */
package norterex;

public class NoOpLogger implements Logger2 {

  /**
   * NoOpLoggerFactory returns this shared instance; the protected constructor leaves further
   * instances to subclasses and same-package code.
   */
  public static final Logger2 INSTANCE = new NoOpLogger();
  
  
  protected NoOpLogger() {
  }


  @Override
  public boolean isTraceEnabled() {
    return false;
  }


  @Override
  public boolean isDebugEnabled() {
    return false;
  }


  @Override
  public boolean isInfoEnabled() {
    return false;
  }


  @Override
  public void trace(Object message) {
  }


  @Override
  public void trace(LazyMessage lazyMessage) {
  }


  @Override
  public void trace(Object message, Throwable throwable) {
  }


  @Override
  public void debug(Object message) {
  }


  @Override
  public void debug(LazyMessage lazyMessage) {
  }


  @Override
  public void debug(Object message, Throwable throwable) {
  }


  @Override
  public void trace(LazyMessage lazyMessage, Throwable throwable) {
  }


  @Override
  public void info(Object message) {
  }


  @Override
  public void info(Object message, Throwable throwable) {
  }


  @Override
  public void warn(Object message) {
  }


  @Override
  public void warn(Object message, Throwable throwable) {
  }
  

  @Override
  public void error(Object message) {
  }


  @Override
  public void error(Object message, Throwable throwable) {
  }


  @Override
  public void fatal(Object message) {
  }


  @Override
  public void fatal(Object message, Throwable throwable) {
  }

}

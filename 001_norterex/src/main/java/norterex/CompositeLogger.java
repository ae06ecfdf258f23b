/*
 * Fans each logging call out to two Logger2 instances, first and then second, so one logger
 * reference can write to two back ends at once. The level queries consult only the first logger.
 * Callers that guard on isTraceEnabled, isDebugEnabled or isInfoEnabled therefore follow the first
 * logger's configuration, even where the second would accept the message. The class holds no state
 * beyond its two final references.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CompositeLogger implements Logger2 {
  
  private final Logger2 first;
  
  private final Logger2 second;
  

  /**
   * The argument order fixes the order of delivery. It also decides which logger answers the level
   * queries.
   */
  public CompositeLogger(@NotNull Logger2 first, @NotNull Logger2 second) {
    this.first = first;
    this.second = second;
  }


  @Override
  public void trace(Object message) {
    // The two calls run in sequence with no try/catch, so an exception from the first logger keeps
    // the message from reaching the second. The same holds for every forwarding method below.
    first.trace(message);
    second.trace(message);
  }


  @Override
  public void trace(LazyMessage lazyMessage) {
    first.trace(lazyMessage);
    second.trace(lazyMessage);
  }


  @Override
  public void trace(Object message, Throwable throwable) {
    first.trace(message, throwable);
    second.trace(message, throwable);
  }


  @Override
  public void debug(Object message) {
    first.debug(message);
    second.debug(message);
  }


  @Override
  public void debug(LazyMessage lazyMessage) {
    first.debug(lazyMessage);
    second.debug(lazyMessage);
  }


  @Override
  public void debug(Object message, Throwable throwable) {
    first.debug(message, throwable);
    second.debug(message, throwable);
  }
  
  
  @Override
  public void trace(LazyMessage lazyMessage, Throwable throwable) {
    first.trace(lazyMessage, throwable);
    second.trace(lazyMessage, throwable);
  }


  @Override
  public void error(Object message) {
    first.error(message);
    second.error(message);
  }


  @Override
  public void error(Object message, Throwable throwable) {
    first.error(message, throwable);
    second.error(message, throwable);
  }


  @Override
  public void fatal(Object message) {
    first.fatal(message);
    second.fatal(message);
  }


  @Override
  public void fatal(Object message, Throwable throwable) {
    first.fatal(message, throwable);
    second.fatal(message, throwable);
  }


  @Override
  public void info(Object message) {
    first.info(message);
    second.info(message);
  }


  @Override
  public void info(Object message, Throwable throwable) {
    first.info(message, throwable);
    second.info(message, throwable);
  }


  @Override
  public boolean isTraceEnabled() {
    // Only the first logger is asked here; the second logger's level plays no part in this or the
    // other two level queries.
    return first.isTraceEnabled();
  }


  @Override
  public boolean isDebugEnabled() {
    return first.isDebugEnabled();
  }


  @Override
  public boolean isInfoEnabled() {
    return first.isInfoEnabled();
  }


  @Override
  public void warn(Object message) {
    first.warn(message);
    second.warn(message);
  }


  @Override
  public void warn(Object message, Throwable throwable) {
    first.warn(message, throwable);
    second.warn(message, throwable);
  }

}

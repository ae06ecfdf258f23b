/*
 * Prints log messages straight to the console and filters trace, debug and info by an integer
 * threshold parsed once from a level name. Threshold 0 admits everything and 1 drops trace.
 * Threshold 2, the fallback, keeps only info and above. Warn, error and fatal print with no level
 * check: warn goes to standard output, and error and fatal go to standard error. The printing
 * methods are synchronized on the instance, so a message and its stack trace stay together
 * relative to other calls on the same logger.
 */
package norterex;

public final class ConsoleLogger implements Logger2 {
  
  /**
   * 0 means trace, 1 debug, 2 info. A level is enabled when the threshold is at or below that
   * level's number.
   */
  private final int threshold;
  
  
  public ConsoleLogger(String level) {
    this(parseLevel(level));
  }
  
  
  private ConsoleLogger(int threshold) {
    this.threshold = threshold;
  }
  
  
  @Override
  public boolean isTraceEnabled() {
    return threshold <= 0;
  }


  @Override
  public boolean isDebugEnabled() {
    return threshold <= 1;
  }
  
  
  @Override
  public boolean isInfoEnabled() {
    return threshold <= 2;
  }

  
  @Override
  public synchronized void trace(Object message) {
    if (!isTraceEnabled()) return;
    
    System.out.println(message);
  }
  
  
  @Override
  public void trace(LazyMessage lazyMessage) {
    // The lazy message is built only after the level check passes. It then goes to the
    // synchronized overload, which repeats the check.
    if (!isTraceEnabled()) return;
    
    trace(lazyMessage.message());
  }
  
  
  @Override
  public synchronized void trace(Object message, Throwable throwable) {
    if (!isTraceEnabled()) return;
    
    System.out.println(message);
    throwable.printStackTrace(System.out);
  }


  @Override
  public synchronized void debug(Object message) {
    if (!isDebugEnabled()) return;
    
    System.out.println(message);
  }
  
  
  @Override
  public void debug(LazyMessage lazyMessage) {
    if (!isDebugEnabled()) return;
    
    debug(lazyMessage.message());
  }


  @Override
  public synchronized void debug(Object message, Throwable throwable) {
    if (!isDebugEnabled()) return;
    
    System.out.println(message);
    throwable.printStackTrace(System.out);
  }
  
  
  @Override
  public void trace(LazyMessage lazyMessage, Throwable throwable) {
    if (!isDebugEnabled()) return;
    
    debug(lazyMessage.message(), throwable);
  }
  
  
  @Override
  public synchronized void info(Object message) {
    if (!isInfoEnabled()) return;
    
    System.out.println(message);
  }
  
  
  @Override
  public synchronized void info(Object message, Throwable throwable) {
    if (!isInfoEnabled()) return;

    System.out.println(message);
    throwable.printStackTrace(System.out);
  }
  
  
  /**
   * There is no level check, so warnings print even at threshold 2.
   */
  @Override
  public synchronized void warn(Object message) {
    System.out.println(message);
  }
  
  
  @Override
  public synchronized void warn(Object message, Throwable throwable) {
    System.out.println(message);
    throwable.printStackTrace(System.out);
  }

  
  /**
   * Error and fatal switch to standard error, both for the message and for the stack trace.
   */
  @Override
  public synchronized void error(Object message) {
    System.err.println(message);
  }


  @Override
  public synchronized void error(Object message, Throwable throwable) {
    System.err.println(message);
    throwable.printStackTrace(System.err);
  }


  @Override
  public synchronized void fatal(Object message) {
    System.err.println(message);
  }


  @Override
  public synchronized void fatal(Object message, Throwable throwable) {
    System.err.println(message);
    throwable.printStackTrace(System.err);
  }

  
  /**
   * For example, a property that resolves to DEBUG yields 1, so debug and info print but trace
   * does not. Any result other than TRACE or DEBUG, including INFO or null, falls through to 2.
   */
  private static int parseLevel(String level) {
    LogLevel2 logLevel = LogLevel2.fromProperty(level);
    
    if (logLevel == LogLevel2.TRACE) {
      return 0;
    }
    else if (logLevel == LogLevel2.DEBUG) {
      return 1;
    }
    
    return 2;
  }
  
}

/*
 * Writes trace, debug, info and warn messages to a given PrintStream, while error and fatal always
 * go to System.err. The enabled levels nest from one LogLevel2 value. TRACE enables all three
 * checks, DEBUG enables debug and info, INFO enables info only, and any other value enables none.
 * Warn, error and fatal print with no check. The printing methods are synchronized on the
 * instance, so a message and its stack trace are not split by other calls on this logger.
 */
package norterex;

import java.io.PrintStream;

public class StreamLogger implements Logger2 {
  
  private final PrintStream out;
  
  private final LogLevel2 level;
  

  public StreamLogger(PrintStream out, LogLevel2 level) {
    this.out = out;
    this.level = level;
  }
  

  @Override
  public boolean isTraceEnabled() {
    return level == LogLevel2.TRACE;
  }


  @Override
  public boolean isDebugEnabled() {
    // For example, a level of DEBUG makes this true and isTraceEnabled false.
    return isTraceEnabled() || level == LogLevel2.DEBUG;
  }


  @Override
  public boolean isInfoEnabled() {
    return isDebugEnabled() || level == LogLevel2.INFO;
  }


  @Override
  public synchronized void trace(Object message) {
    if (!isTraceEnabled()) return;
    
    out.println(message);
  }
  

  @Override
  public void trace(LazyMessage lazyMessage) {
    // The lazy text is built only after the check passes, and then goes to the synchronized
    // overload.
    if (!isTraceEnabled()) return;
    
    trace(lazyMessage.message());
  }
  

  @Override
  public synchronized void trace(Object message, Throwable throwable) {
    if (!isTraceEnabled()) return;
    
    out.println(message);
    throwable.printStackTrace(out);
  }


  @Override
  public synchronized void debug(Object message) {
    if (!isDebugEnabled()) return;
    
    out.println(message);
  }
  

  @Override
  public void debug(LazyMessage lazyMessage) {
    if (!isDebugEnabled()) return;
    
    debug(lazyMessage.message());
  }
  

  @Override
  public synchronized void debug(Object message, Throwable throwable) {
    if (!isDebugEnabled()) return;
    
    out.println(message);
    throwable.printStackTrace(out);
  }
  

  @Override
  public void trace(LazyMessage lazyMessage, Throwable throwable) {
    if (!isDebugEnabled()) return;
    
    debug(lazyMessage.message(), throwable);
  }
  

  @Override
  public synchronized void info(Object message) {
    if (!isInfoEnabled()) return;
    
    out.println(message);
  }


  @Override
  public synchronized void info(Object message, Throwable throwable) {
    if (!isInfoEnabled()) return;

    out.println(message);
    throwable.printStackTrace(out);
  }
  

  @Override
  public synchronized void warn(Object message) {
    // Warnings print whatever the level, even when the level is something other than TRACE, DEBUG
    // or INFO.
    out.println(message);
  }


  @Override
  public synchronized void warn(Object message, Throwable throwable) {
    out.println(message);
    throwable.printStackTrace(out);
  }


  @Override
  public synchronized void error(Object message) {
    // Error and fatal ignore the configured stream and write to System.err.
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
  
}

/*
 * Adapts the Logger2 calls to a java.util.logging Logger by mapping each level to a JUL level.
 * Trace maps to FINEST, debug to FINE, info to INFO, warn to WARNING and error to SEVERE, while
 * fatal maps to Level.OFF. Every write passes through one of four private log overloads. Each
 * overload checks isLoggable before it turns the message into text, so neither toString nor a
 * LazyMessage is evaluated for a disabled level.
 */
package norterex;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Logger backed by the Java built in logger (java.util.logging).
 * Instances of this class are yielded by {@link JulLoggerFactory}
 */
final class JulLogger implements Logger2 {
  
  /**
   * These constants map five of the Logger2 levels; fatal has no constant and uses Level.OFF in
   * its own methods.
   */
  private static final Level TRACE_LEVEL = Level.FINEST;

  private static final Level DEBUG_LEVEL = Level.FINE;

  private static final Level INFO_LEVEL = Level.INFO;
  
  private static final Level WARN_LEVEL = Level.WARNING;

  private static final Level ERROR_LEVEL = Level.SEVERE;
  
  
  private final Logger logger;
  

  public JulLogger(@NotNull Logger logger) {
    this.logger = logger;
  }


  @Override
  public boolean isTraceEnabled() {
    // The answer follows the JUL logger's effective level, which a logger with no level of its own
    // takes from its parent.
    return logger.isLoggable(TRACE_LEVEL);
  }

  
  @Override
  public boolean isDebugEnabled() {
    return logger.isLoggable(DEBUG_LEVEL);
  }
  
  
  @Override
  public boolean isInfoEnabled() {
    return logger.isLoggable(INFO_LEVEL);
  }

  
  @Override
  public void trace(Object message) {
    log(message, TRACE_LEVEL);
  }


  @Override
  public void trace(LazyMessage lazyMessage) {
    log(lazyMessage, TRACE_LEVEL);
  }


  @Override
  public void trace(Object message, Throwable throwable) {
    log(message, throwable, TRACE_LEVEL);
  }


  @Override
  public void debug(Object message) {
    log(message, DEBUG_LEVEL);
  }
  
  
  @Override
  public void debug(LazyMessage lazyMessage) {
    log(lazyMessage, DEBUG_LEVEL);
  }
  
  
  @Override
  public void debug(Object message, Throwable throwable) {
    log(message, throwable, DEBUG_LEVEL);
  }
  
  
  @Override
  public void trace(LazyMessage lazyMessage, Throwable throwable) {
    log(lazyMessage, throwable, DEBUG_LEVEL);
  }
  
  
  @Override
  public void info(Object message) {
    log(message, INFO_LEVEL);
  }
  
  
  @Override
  public void info(Object message, Throwable throwable) {
    log(message, throwable, INFO_LEVEL);
  }
  
  
  @Override
  public void warn(Object message) {
    log(message, WARN_LEVEL);
  }
  
  
  @Override
  public void warn(Object message, Throwable throwable) {
    log(message, throwable, WARN_LEVEL);
  }
  

  @Override
  public void error(Object message) {
    log(message, ERROR_LEVEL);
  }


  @Override
  public void error(Object message, Throwable throwable) {
    log(message, throwable, ERROR_LEVEL);
  }


  @Override
  public void fatal(Object message) {
    // Level.OFF has the highest value, so for a logger set to INFO (800) this passes isLoggable
    // unless the logger itself is OFF. The record is then named "OFF" in its output.
    log(message, Level.OFF);
  }


  @Override
  public void fatal(Object message, Throwable throwable) {
    log(message, throwable, Level.OFF);
  }
  
  
  /**
   * String.valueOf runs after the level check, so a null message is logged as the text "null".
   */
  private void log(Object message, Level level) {
    if (logger.isLoggable(level)) {
      logger.log(level, String.valueOf(message));
    }
  }


  /**
   * The lazy text is produced only when the level is loggable.
   */
  private void log(LazyMessage lazyMessage, Level level) {
    if (logger.isLoggable(level)) {
      logger.log(level, lazyMessage.message());
    }
  }


  /**
   * The throwable travels with the record, where a formatter such as LogFormatter can print its
   * stack trace.
   */
  private void log(Object message, Throwable throwable, Level level) {
    if (logger.isLoggable(level)) {
      logger.log(level, String.valueOf(message), throwable);
    }
  }


  private void log(LazyMessage lazyMessage, Throwable throwable, Level level) {
    if (logger.isLoggable(level)) {
      logger.log(level, lazyMessage.message(), throwable);
    }
  }

}

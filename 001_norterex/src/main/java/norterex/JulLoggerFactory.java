/*
 * Creates a JulLogger around the java.util.logging Logger named by the path. It sets that logger's
 * level from a LogLevel2 looked up for the same path, and it also records when the factory was
 * created.
 */
package norterex;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Logger factory backed by the Java built in logger (java.util.logging).
 */
public class JulLoggerFactory extends CachingLogFactory {
  
  private final long createdAt = System.currentTimeMillis();
  
  
  @Override
  protected @NotNull Logger2 setPath(String path) {
    Logger logger = Logger.getLogger(path);
    
    // Only TRACE, DEBUG and INFO set a level. Any other result leaves the JUL level untouched, so
    // it keeps whatever the configuration or the parent logger gives it.
    LogLevel2 logLevel = LogLevel2.fromProperty(path);
    if (logLevel == LogLevel2.TRACE) {
      logger.setLevel(Level.FINEST);
    }
    else if (logLevel == LogLevel2.DEBUG) {
      logger.setLevel(Level.FINE);
    }
    else if (logLevel == LogLevel2.INFO) {
      logger.setLevel(Level.INFO);
    }
    
    return new JulLogger(logger);
  }
  
  
  public long getCreatedAt() {
    return createdAt;
  }

}

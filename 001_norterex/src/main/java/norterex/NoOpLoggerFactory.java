/*
 * Hands out the single shared NoOpLogger for every name, so nothing is logged.
 */
package norterex;

public class NoOpLoggerFactory implements LoggerFactory {
  
  @Override
  public Logger2 getLogger(String name) {
    return NoOpLogger.INSTANCE;
  }

}

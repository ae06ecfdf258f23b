/*
 * Measures elapsed milliseconds from a start time, between laps, and up to a pause. Static helpers
 * log a duration padded to three characters and followed by " ms: ".
 */
package norterex;

import java.util.function.Supplier;

public class Stopwatch {

  public static void logElapsed(long startMs,
                                long finishMs, 
                                String messageSuffix,
                                Logger2 logger) {
    logElapsed(finishMs - startMs, messageSuffix, logger);
  }
  

  public static void logElapsed(long elapsed, 
                                String messageSuffix, 
                                Logger2 logger) {
    // The info call is made with no level check, so the string is always built.
    logger.info(formatElapsed(elapsed) + messageSuffix);
  }

  
  public static void logElapsed(long startMs, long finishMs, Supplier messageSuffixSupplier, Logger2 logger) {
    logElapsed(finishMs - startMs, messageSuffixSupplier, logger);
  }

  
  /**
   * The supplier runs only when debug is enabled, and the result is logged at debug rather than
   * info.
   */
  public static void logElapsed(long elapsed, Supplier messageSuffixSupplier, Logger2 logger) {
    if (logger.isDebugEnabled()) {
      logger.debug(formatElapsed(elapsed) + messageSuffixSupplier.get());
    }
  }


  private static String formatElapsed(long elapsed) {
    String s = String.valueOf(elapsed);
    return StringUtils.padEndAt(s, 3, 0, ' ') + " ms: ";
  }

  
  private final long created;
  
  private long lastLap;
  
  /**
   * A value of 0 means not paused; lap resets it.
   */
  private long pausedAt;
  

  public Stopwatch() {
    created = lastLap = Clock.currentMillis();
  }
  
  
  public void pause() {
    pausedAt = Clock.currentMillis();
  }
  
  
  public long lap() {
    long now = Clock.currentMillis();
    
    // A pending pause ends the lap at the pause time. For example, with lastLap at 1000, a pause
    // at 1300 and a lap at 1500, the result is 300 and lastLap becomes 1500.
    long lapElapsed = (pausedAt > 0 ? pausedAt : now) - lastLap;
    
    lastLap = now;
    pausedAt = 0;
    
    return lapElapsed;
  }

  
  public long elapsed() {
    // This measures from construction and ignores both pauses and laps.
    return Clock.currentMillis() - created;
  }
  
}

/*
 * Counts attempts against a limit; a null limit means Integer.MAX_VALUE attempts.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class RetryCounter {
  private final int limit;
  
  private int attempts;
  
  public static RetryCounter ofLimit(@Nullable Integer limit) {
    return new RetryCounter((limit != null) ? limit.intValue() : Integer.MAX_VALUE);
  }
  
  private RetryCounter(int limit) {
    this.limit = limit;
  }
  
  public boolean isExhausted() {
    // Example with limit 2: tryAcquire returns true, true, then false, and only after that third
    // call does this become true.
    return (this.attempts > this.limit);
  }
  
  public boolean tryAcquire() {
    this.attempts++;
    return (this.attempts <= this.limit);
  }
}

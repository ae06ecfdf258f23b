/*
 * Turns a raised Flag into a Cancellation: each checkCancelled call throws while the flag is
 * raised and returns normally otherwise.
 */
package norterex;

public class FlagCancellationChecker implements Defaults {

  private final Flag monitor;

  public FlagCancellationChecker(Flag monitor) {
    this.monitor = monitor;
  }

  @Override
  public void checkCancelled() throws Cancellation {
    if (this.monitor.isRaised()) {
      throw new Cancellation();
    }
  }
}

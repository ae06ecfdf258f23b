/*
 * Contract for updating a log from a LogUpdateInput while honouring a cancel flag, plus a no-op
 * default.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogUpdater {

  @NotNull
  LogUpdateResult updateForNewLog(@Nullable LogUpdateInput input, Flag cancelFlag) throws CancelledException4;

  LogUpdater EMPTY = new LogUpdater() {
    @NotNull
    @Override
    public LogUpdateResult updateForNewLog(@Nullable LogUpdateInput input, Flag cancelFlag) {
      // Ignores both the input and the flag; this lambda is the single method of LogUpdateResult.
      return () -> LogUpdateDetails.EMPTY;
    }
  };
}

/*
 * Callback that receives an id, an optional graph source, a log and an updater and answers a flag;
 * alwaysFalse() always answers false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogProcessor {
  boolean process(int id, @Nullable GraphSource source, @NotNull RepositoryLog log,
                  @NotNull GraphUpdater updater) throws GitException;

  static LogProcessor alwaysFalse() {
    return (id, source, log, updater) -> false;
  }
}

/*
 * Creates the LogUpdater that RepositoryLog.create receives for a new LogModel.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface WtStateFactory {
    LogUpdater createWtState(@NotNull LogModel logModel);
}

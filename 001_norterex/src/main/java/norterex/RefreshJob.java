/*
 * Runs a refresh from collected changes, optionally returning a UI-thread task.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface RefreshJob
{
    boolean isMonitorActive();

    @Nullable
    EdtTask refresh(MultiMap changes, @Nullable HostingQuery events)
            throws GitException;
}

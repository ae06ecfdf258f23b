/*
 * Contract for one finishing step over a MultiMap of edges; it may throw GitException or return no
 * EdtTask.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface Finisher {

    @Nullable
    EdtTask finish(MultiMap edges, ProgressSink secondaryMonitor, Flag monitor) throws GitException;
}

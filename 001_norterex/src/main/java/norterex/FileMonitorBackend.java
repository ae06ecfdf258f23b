/*
 * Abstracts a file-watching mechanism: it registers and unregisters watches by key path, processes
 * or takes queued events, counts pending events, polls and closes.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface FileMonitorBackend
{
    boolean registerWatch(@NotNull Path key, @Nullable Path watchRoot) throws IOException;

    void unregisterWatch(Path key) throws IOException;

    boolean handleEvent(@NotNull CountingLatch latch) throws IOException;

    @Nullable
    Pair takeEvent() throws IOException;

    int pendingEventCount();

    void poll() throws IOException;

    void close();
}

/*
 * Records one file change with its creation time and a process-wide sequence number, and keeps
 * each new event in a capped, oldest-first list of recent events that callers can copy.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class FileEvent {
    /**
     * Holds the newest events in creation order, capped at cacheSize from the
     * fileMonitor.eventCacheSize property, and is guarded by the class lock.
     */
    private static final LinkedList recentEvents = new LinkedList();
    private static final int cacheSize = SystemProperties.getInt("fileMonitor.eventCacheSize", 100, Integer.MAX_VALUE, 5000);
    private static long nextSequence;

    public static long latestSequence() {
        synchronized (FileEvent.class) {
            // Returns the number the next event will receive, so after events 0, 1 and 2 it
            // returns 3.
            return nextSequence;
        }
    }

    public static synchronized List recentEvents() {
        return new ArrayList(recentEvents);
    }

    private final Path path;
    private final ChangeType kind;
    private final long timestamp;
    private final long sequence;

    public FileEvent(Path path, ChangeType kind) {
        this.path = path;
        this.kind = kind;
        timestamp = System.currentTimeMillis();
        // Numbering and caching share the class lock, so sequence order matches list order; once
        // the size passes cacheSize the oldest entries are dropped.
        synchronized (FileEvent.class) {
            sequence = nextSequence++;
            recentEvents.add(this);
            while (recentEvents.size() > cacheSize) {
                recentEvents.removeFirst();
            }
        }
    }

    @Override
    public String toString() {
        return "FileEvent: " + path + " (" + kind + ")";
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at path and kind, ignoring time and sequence, and hashCode uses the
        // path alone, which stays consistent with it.
        if (o == null || o.getClass() != FileEvent.class) {
            return false;
        }
        FileEvent changeEvent = (FileEvent) o;
        return changeEvent.path.equals(path) && changeEvent.kind.equals(kind);
    }

    public Path path() {
        return path;
    }

    public ChangeType kind() {
        return kind;
    }

    public long timestamp() {
        return timestamp;
    }

    public long sequence() {
        return sequence;
    }
}

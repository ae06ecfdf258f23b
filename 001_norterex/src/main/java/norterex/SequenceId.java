/*
 * Hands out ids from one shared atomic counter starting at 1. A root id records parent -1,
 * nextChild records its creator's id as parent, and toString prints id[parent], e.g. 5[2].
 */
package norterex;

import java.util.concurrent.atomic.AtomicInteger;

public class SequenceId {

    public static SequenceId create() {
        return new SequenceId(idCounter.incrementAndGet(), -1L);
    }

    private SequenceId(long id, long parentId) {
        this.id = id;
        this.parentId = parentId;
    }

    @Override
    public String toString() {
        return id + "[" + parentId + "]";
    }

    public SequenceId nextChild() {
        return new SequenceId(idCounter.incrementAndGet(), id);
    }

    private static final AtomicInteger idCounter = new AtomicInteger();

    private final long id;
    private final long parentId;

}

/*
 * Adds each consumed commit node to a list in arrival order; getConsumed returns that same list,
 * not a copy.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class CollectingConsumer implements CommitConsumer {
    private final List consumed = new ArrayList();

    @Override
    public void consume(CommitNode node) {
        this.consumed.add(node);
    }

    public List getConsumed() {
        return this.consumed;
    }
}

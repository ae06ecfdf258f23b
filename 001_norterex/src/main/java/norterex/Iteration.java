/*
 * Runs a consumer over a sequence; AncestorIndex uses it to list a node's children.
 */
package norterex;

import java.util.function.Consumer;

public interface Iteration {
    void iterate(Consumer consumer);
}

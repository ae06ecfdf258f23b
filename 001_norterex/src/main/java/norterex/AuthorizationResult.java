/*
 * Holds an authorization outcome: an unmodifiable copy of the items, plus an extras list stored
 * exactly as passed in.
 */
package norterex;

import java.util.List;

public class AuthorizationResult {
    public final List items;
    public final List extras;

    public AuthorizationResult(List items) {
        this(items, List.of());
    }

    public AuthorizationResult(List items, List extras) {
        this.items = List.copyOf(items);
        this.extras = extras;
    }
}

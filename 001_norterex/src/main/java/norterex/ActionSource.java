/*
 * Supplies searchable actions and their labels; a null label hides an action from search.
 */
package norterex;

import java.util.Set;

public interface ActionSource {
    Set getActions();

    String getLabel(final Action action);
}

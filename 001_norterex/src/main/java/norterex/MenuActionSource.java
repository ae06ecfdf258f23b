/*
 * Offers every action in an ActionRegistry for search, each labelled by a MenuItemNamer from its
 * ActionEvent.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

public class MenuActionSource implements ActionSource {
    private final ActionRegistry registry;
    private final MenuItemNamer namer;

    public MenuActionSource(final ActionRegistry registry, final MenuItemNamer namer) {
        this.registry = registry;
        this.namer = namer;
    }

    @Override
    public Set getActions() {
        final Set keys = this.registry.getKeys();
        // Keys with no registered action are skipped, and each kept action is asserted to report
        // the same event it was registered under.
        final HashSet result = new HashSet(keys.size());
        for (final ActionEvent e : (Set<ActionEvent>) keys) {
            final Action action = this.registry.getAction(e);
            if (action != null) {
                result.add(action);
                Assertions.assertTrue(action.getActionEvent() == e);
            }
        }
        return result;
    }

    @Override
    public String getLabel(final Action action) {
        final ActionEvent actionEvent = action.getActionEvent();
        // Naming needs the action's ActionEvent, and the assertion checks that it is present.
        Assertions.assertTrue(actionEvent != null);
        return this.namer.getMenuItemName(actionEvent);
    }
}

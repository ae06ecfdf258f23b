/*
 * Composite action that is enabled when any wrapped action is enabled. When run, it runs the first
 * enabled action in the given order. A listener on each wrapped action refreshes this action's
 * state whenever one of them reports an "Enabled" property change.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class FirstEnabledAction extends Action {
    private final Action[] actions;

    public FirstEnabledAction(@NotNull final Action... actions) {
        if (actions == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        // The copy keeps later writes to the caller's array from changing which actions are
        // checked and run.
        this.actions = Arrays.copyOf(actions, actions.length);
        final PropertyListener listener = property -> {
            if (property.equals("Enabled")) {
                this.refreshState();
            }
        };
        final Action[] array = actions;
        for (int length = array.length, i = 0; i < length; ++i) {
            final Action a = array[i];
            a.addPropertyListener(listener);
        }
    }

    @Override
    protected boolean isEnabled() {
        final Action[] actions = this.actions;
        for (int length = actions.length, i = 0; i < length; ++i) {
            final Action a = actions[i];
            if (a.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void execute() {
        final Action[] actions = this.actions;
        for (int length = actions.length, i = 0; i < length; ++i) {
            final Action a = actions[i];
            // At most one action runs; if none is enabled, execute does nothing.
            if (a.isEnabled()) {
                a.run();
                return;
            }
        }
    }
}

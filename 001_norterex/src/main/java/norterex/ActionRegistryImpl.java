/*
 * Stores actions in a map keyed by their action event and resolves lookups locally first, then
 * through an optional parent registry, so a child registry can add actions on top of a shared one.
 * Actions enter through add, either directly or through register after a decorator has run on
 * them, and each event may be added only once per registry.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActionRegistryImpl implements ActionRegistry {

    private final Map actions; //ActionEvent => Action

    private final ActionRegistry parent;

    public ActionRegistryImpl() {
        this.actions = new HashMap();
        this.parent = null;
    }

    public ActionRegistryImpl(@NotNull ActionRegistry parent) {
        this.actions = new HashMap();
        this.parent = parent;
    }

    @Nullable
    public Action findAction(@NotNull ActionEvent actionEvent) {
        Action action = (Action) actions.get(actionEvent);
        // The parent is asked only on a local miss, and it recurses up its own chain; a registry
        // without a parent returns null.
        if (action == null && parent != null) {
            action = parent.findAction(actionEvent);
        }
        return action;
    }

    @NotNull
    public Action getAction(@NotNull ActionEvent actionEvent) {
        Action action = findAction(actionEvent);
        if (action == null) {
            throw new LocalizedException(actionEvent.toString());
        }
        return Assertions.requireNotNull(action);
    }

    /**
     * Only this registry's own keys are returned; keys reachable through the parent are not
     * included.
     */
    @NotNull
    public Set getKeys() {
        return Collections.unmodifiableSet(actions.keySet());
    }

    public void register(
        @NotNull ActionEvent actionEvent,
        @NotNull Action action,
        @NotNull ActionDecorator decorator)
    {
        // add reads the key from action.getActionEvent(), so the key used is whatever the action
        // reports after decoration.
        decorator.decorate(action, actionEvent);
        add(action);
    }

    public void add(@NotNull Action action) {
        ActionEvent actionEvent = Assertions.requireNotNull(action.getActionEvent());
        // Duplicates are checked only in this registry, so a child may add an event its parent
        // already has, and its entry then shadows the parent's.
        if (actions.containsKey(actionEvent)) {
            throw new BugException("Duplicate action " + actionEvent);
        }

        actions.put(actionEvent, action);
    }

    @NotNull
    public Collection getActions() {
        Set result = new HashSet();
        for (ActionEvent actionEvent : (Set<ActionEvent>)actions.keySet()) {
            result.add(getAction(actionEvent));
        }
        return result;
    }
}

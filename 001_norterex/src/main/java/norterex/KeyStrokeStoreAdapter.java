/*
 * Adapts ActionShortcutRegistry to AssignmentStore. Lookups pass the shortcut map both the action
 * and its default keystroke. Loading a full binding map stores only entries that differ from the
 * defaults, then tells the listeners to refresh.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class KeyStrokeStoreAdapter implements AssignmentStore {
    final ActionShortcutRegistry holder;

    KeyStrokeStoreAdapter(ActionShortcutRegistry registry) {
        this.holder = registry;
    }

    @Override
    @Nullable
    public ControlLayout find(@NotNull ActionEvent event) {
        return this.holder.shortcutMap.getAccelerator(event, this.holder.actions.getKeystroke(event));
    }

    @Override
    public void load(@NotNull Map bindings) {
        // The union covers actions that have a default but no entry in bindings. get returns null
        // for them, so a non-null default makes them stored with a null accelerator.
        Set allKeys = new HashSet<>(bindings.keySet());
        allKeys.addAll((this.holder.actions.keys()));
        Map nonDefaultKeys = new HashMap<>();
        Iterator shortcuts = allKeys.iterator();

        // Only bindings that differ from the defaults are stored
        while(shortcuts.hasNext()) {
            ActionEvent key = (ActionEvent)shortcuts.next();
            ControlLayout accelerator = (ControlLayout)bindings.get(key);
            if(!Objects.equals(accelerator, this.holder.actions.getKeystroke(key))) {
                nonDefaultKeys.put(key, accelerator);
            }
        }

        // The map is replaced before listeners refresh, so listeners see the new bindings.
        this.holder.shortcutMap.replaceAll(nonDefaultKeys);
        this.holder.listeners.refreshAll();
    }
}

/*
 * Sends change notifications to listeners registered under dot-separated keys. register records a
 * key set per listener and keeps listeners in a list in the order of their first registration.
 * notifyChanged widens the changed key and any related keys to every registered key that is an
 * ancestor or descendant of one of them. It then calls each listener with at least one key in that
 * widened set, once, passing the whole set. The list and the map must stay in step: a listener is
 * in the list exactly when the map holds a key set for it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ChangeDispatcher implements ChangeRegistry {
    /**
     * Notification order; a listener appears here once, however many keys it registers.
     */
    private final List<ChangedKeysListener> listeners = new ArrayList<>();
    private final Map<ChangedKeysListener, Set<String>> keysByListener = new HashMap<>();

    @Override // norterex.ChangeRegistry
    public void register(@NotNull String key, @NotNull ChangedKeysListener listener) {
        // A repeated key for the same listener is absorbed by the set; only a listener seen for
        // the first time is appended to the list.
        Set set = (Set) this.keysByListener.get(listener);
        if (set == null) {
            set = new HashSet();
            this.keysByListener.put(listener, set);
            this.listeners.add(listener);
        }
        set.add(key);
    }

    @Override // norterex.ChangeRegistry
    public void unregister(@NotNull ChangedKeysListener listener) {
        // Unregistering a listener that was never registered fails this assertion.
        Assertions.assertTrue(this.listeners.contains(listener));
        this.listeners.remove(listener);
        this.keysByListener.remove(listener);
    }

    @Override // norterex.ChangeRegistry
    public void notifyChanged(@NotNull String key, @NotNull String... relatedKeys) {
        HashSet<String> changedKeys = new HashSet<>();
        // Example: with registered keys "a" and "a.b.c", a change to "a.b" yields {a.b, a, a.b.c};
        // widening is done only against the input keys, so it is not repeated for the keys it
        // adds.
        collectRelatedKeys(key, changedKeys);
        for (String relatedKey : relatedKeys) {
            collectRelatedKeys(relatedKey, changedKeys);
        }
        for (ChangedKeysListener listener : getAffectedListeners(changedKeys)) {
            // Each listener receives the full widened set, not just the keys it registered.
            listener.event(changedKeys);
        }
    }

    private void collectRelatedKeys(String key, Set<String> keys) {
        keys.add(key);
        for (Set<String> registeredKeys : this.keysByListener.values()) {
            for (String registeredKey : registeredKeys) {
                if (isParentKey(key, registeredKey)) {
                    keys.add(registeredKey);
                } else if (isParentKey(registeredKey, key)) {
                    keys.add(registeredKey);
                }
            }
        }
    }

    // true if key lies below parent in the dot-separated key hierarchy
    private boolean isParentKey(String parent, String key) {
        int length = parent.length();
        // Equal keys return false here, so a key is never its own parent.
        if (key.length() <= length) {
            return false;
        }
        // Checking for the dot keeps "ab" from counting as a child of "a": charAt(1) is 'b', not
        // '.'.
        if (key.charAt(length) != '.') {
            return false;
        }
        return key.startsWith(parent);
    }

    private Collection<ChangedKeysListener> getAffectedListeners(Set<String> keys) {
        // Walks the list rather than the map so listeners are called in registration order.
        ArrayList<ChangedKeysListener> affectedListeners = new ArrayList<>(this.listeners.size());
        for (ChangedKeysListener listener : this.listeners) {
            for (String registeredKey : this.keysByListener.get(listener)) {
                if (keys.contains(registeredKey)) {
                    affectedListeners.add(listener);
                    // Stops at the first matching key so a listener is added at most once.
                    break;
                }
            }
        }
        return affectedListeners;
    }
}

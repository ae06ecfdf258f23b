/*
 * Caches a provider's string settings in memory, keyed by the tab-separated ProviderKey form of
 * its name, id and setting key, and writes them to a TokenStore on flush.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SettingsCache {

    private final Map entries = new HashMap();

    private final @NotNull String name;

    private final @NotNull UUID uuid;

    private final TokenStore store;

    public SettingsCache(@NotNull String name, @NotNull UUID uuid, @NotNull TokenStore store) {
        this.name = name;
        this.uuid = uuid;
        this.store = store;
    }

    public @Nullable String get(@NotNull String key) {
        String s = CachedProvider.serialize(new ProviderKey(name, uuid, key));
        String value;
        // A miss is looked up once in the store and the result, even null, is cached, so later
        // gets for that key never query the store again.
        if (this.entries.containsKey(s)) {
            value = (String) this.entries.get(s);
        } else {
            SecretEntry secretEntry = store.findToken(s);
            value = secretEntry != null ? secretEntry.getDescription() : null;
            this.entries.put(s, value);
        }
        return value;
    }

    public void put(@NotNull String key, @Nullable String value) {
        String key1 = CachedProvider.serialize(new ProviderKey(name, uuid, key));
        entries.put(key1, value);
    }

    /**
     * Writes every entry, including ones only read from the store and null values, and leaves the
     * map intact.
     */
    public void flush() {
        Set keys = entries.keySet();
        Iterator iterator = keys.iterator();

        while(iterator.hasNext()) {
            String key1 = (String) iterator.next();
            store.storeToken(key1, (String) entries.get(key1));
        }

    }
}

/*
 * Moves preference values kept in legacy groups into ordinary keys, one key at a time, the first
 * time that key is touched. The legacy groups list keys under primitives.stringKeys, booleanKeys
 * and intKeys, with values under primitives.strings., booleans. and ints. getString does the move
 * inside store.write, and every other accessor calls getString(key, null) first, so reads, writes
 * and removes all see the migrated value. Once a legacy group has no keys left, it is removed from
 * the store and its field is set to null, which skips that lookup afterwards.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MigratingPreferences extends PreferencesImpl {
    private final PrefsNode store;

    @Nullable private PrefsGroup stringKeys;
    @Nullable private PrefsGroup booleanKeys;
    @Nullable private PrefsGroup intKeys;

    /**
     * When none of the three legacy groups exists, this returns a plain PreferencesImpl, so stores
     * without legacy data skip the migration layer entirely.
     */
    public static Preferences create(@NotNull PrefsNode store) {
        PrefsGroup stringKeys=store.findGroup("primitives.stringKeys");
        PrefsGroup booleanKeys=store.findGroup("primitives.booleanKeys");
        PrefsGroup intKeys=store.findGroup("primitives.intKeys");
        if (stringKeys==null && booleanKeys==null && intKeys==null) {
            return new PreferencesImpl(store);
        }
        return new MigratingPreferences(store, stringKeys, booleanKeys, intKeys);
    }

    private MigratingPreferences(@NotNull PrefsNode store, @Nullable PrefsGroup stringKeys, @Nullable PrefsGroup booleanKeys, @Nullable PrefsGroup intKeys) {
        super(store);
        this.store=store;
        this.stringKeys=stringKeys;
        this.booleanKeys=booleanKeys;
        this.intKeys=intKeys;
    }

    @Override
    @Nullable public String getString(@NotNull String key, @Nullable String defaultValue) {
        return (String)store.write(() -> {
            if (stringKeys!=null) {
                PrefsNode node=stringKeys.findNode("", key);
                if (node!=null) {
                    String groupKey="primitives.strings."+key;
                    // The legacy value is written through super with its group's type; a
                    // missing legacy value writes defaultValue instead.
                    super.putString(key, store.getString(groupKey, defaultValue));
                    // The legacy value and its entry in the key group are dropped together, so the
                    // same key is never migrated twice.
                    store.remove(groupKey);
                    stringKeys.remove(node);
                    if (stringKeys.isEmpty()) {
                        store.remove("primitives.stringKeys");
                        stringKeys=null;
                    }
                }
            }
            if (booleanKeys!=null) {
                PrefsNode node=booleanKeys.findNode("", key);
                if (node!=null) {
                    String groupKey="primitives.booleans."+key;
                    boolean value=super.getBoolean(groupKey, false);
                    // A stored boolean reads the same with default false and with default true,
                    // while differing results mean there is no legacy value, so defaultValue is
                    // written as a string instead; for example, a stored true reads true both
                    // times and is put as boolean true.
                    if (value==super.getBoolean(groupKey, true)) {
                        super.putBoolean(key, value);
                    } else {
                        super.putString(key, defaultValue);
                    }
                    store.remove(groupKey);
                    booleanKeys.remove(node);
                    if (booleanKeys.isEmpty()) {
                        store.remove("primitives.booleanKeys");
                        booleanKeys=null;
                    }
                }
            }
            if (intKeys!=null) {
                PrefsNode node=intKeys.findNode("", key);
                if (node!=null) {
                    String groupKey="primitives.ints."+key;
                    int value=super.getInt(groupKey, 0);
                    // Same presence test for ints, using defaults 0 and 1: a stored 7 reads 7 both
                    // times and is put as int 7, while a missing value reads 0 then 1.
                    if (value==super.getInt(groupKey, 1)) {
                        super.putInt(key, value);
                    } else {
                        super.putString(key, defaultValue);
                    }
                    store.remove(groupKey);
                    intKeys.remove(node);
                    if (intKeys.isEmpty()) {
                        store.remove("primitives.intKeys");
                        intKeys=null;
                    }
                }
            }
            return super.getString(key, defaultValue);
        });
    }

    @Override
    public void putString(@NotNull String key, @Nullable String value) {
        store.write(() -> {
            // Migrates any legacy value first, so that a later migration of the same key cannot
            // overwrite the value written here.
            getString(key, null);
            super.putString(key, value);
            return null;
        });
    }

    @Override
    public boolean getBoolean(@NotNull String key, boolean defaultValue) {
        // The boxed result of store.write is checked for null before it is unboxed to the
        // primitive return type.
        return Assertions.requireNotNull((Boolean)store.write(() -> {
            getString(key, null);
            return super.getBoolean(key, defaultValue);
        }));
    }

    @Override
    public void putBoolean(@NotNull String key, boolean value) {
        store.write(() -> {
            getString(key, null);
            super.putBoolean(key, value);
            return null;
        });
    }

    @Override
    public int getInt(@NotNull String key, int defaultValue) {
        return Assertions.requireNotNull((Integer)store.write(() -> {
            getString(key, null);
            return super.getInt(key, defaultValue);
        }));
    }

    @Override
    public void putInt(@NotNull String key, int value) {
        store.write(() -> {
            getString(key, null);
            super.putInt(key, value);
            return null;
        });
    }

    @Override
    public void remove(@NotNull String key) {
        store.write(() -> {
            getString(key, null);
            super.remove(key);
            return null;
        });
    }
}

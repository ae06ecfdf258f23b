/*
 * Base class that ties credential entries to a PasswordStore and an optional preferences node. The
 * node can be attached once after construction and later detached. Entries are saved and loaded by
 * key through the store, and getOrCreateEntry asks the store for a new entry when none is given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PasswordBinding {
    private final PasswordStore store;
    @Nullable
    protected PrefsNode settings;

    protected abstract void onSettingsAttached(PrefsNode settings);

    protected PasswordBinding(@NotNull PasswordStore store) {
        this.store = store;
        this.settings = null;
    }

    protected PasswordBinding(@NotNull PrefsNode settings, @NotNull PasswordStore store) {
        this.settings = settings;
        this.store = store;
    }

    @Nullable
    public final PrefsNode getSettings() {
        return this.settings;
    }

    /**
     * Attaching requires that no node is attached, and detaching requires one, as the assertions
     * check. onSettingsAttached runs only on attach, after the field is set.
     */
    public final void setSettings(@Nullable PrefsNode settings) {
        if (settings != null) {
            Assertions.assertTrue(this.settings == null);
            this.settings = settings;
            this.onSettingsAttached(settings);
        } else {
            Assertions.assertTrue(this.settings != null);
            this.settings = settings;
        }

    }

    protected final void saveEntry(PrefsNode node, String key, @Nullable CredentialHolder entry) {
        this.store.storeEntry(node, key, entry);
    }

    @Nullable
    protected final CredentialHolder loadEntry(String key) {
        return this.store.loadEntry(this.settings, key);
    }

    @Nullable
    protected final Integer getIntSetting(@NotNull String key) {
        if (this.settings == null) {
            return null;
        } else {
            // -1 is the missing-key default, so a stored -1 also reads as null.
            int id = this.settings.getInt(key, -1);
            return id == -1 ? null : id;
        }
    }

    @NotNull
    protected final CredentialHolder getOrCreateEntry(@NotNull String key, @Nullable CredentialHolder entry) {
        // A new entry is saved under the key only while settings are attached; without them it is
        // returned unsaved.
        if (entry == null) {
            entry = this.store.getEntry();
            if (this.settings != null) {
                this.saveEntry(this.settings, key, entry);
            }
        }

        return entry;
    }
}

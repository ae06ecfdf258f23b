/*
 * Credential whose text lives in memory and whose persisted form is an integer id. The static
 * store method writes that id into preferences, and the static load method resolves it through
 * PasswordStoreFile.findPhrase. The stored flag feeds isLocked and setEntries. setSecret clears
 * the flag, and StoredFlagCallback sets it when the unlock request reports onEnabled.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StoredPassword implements CredentialHolder {
    private static final Logger2 LOG = Log.getLogger("sc.password");
    private final PasswordUnlocker unlocker;
    private final int id;
    private String text;
    boolean stored;

    /**
     * A null entry removes the key, so a later load yields null.
     */
    public static void store(@NotNull PrefsNode settings, @NotNull String key, @Nullable StoredPassword entry) {
        if (entry == null) {
            settings.remove(key);
        } else {
            settings.putInt(key, entry.id);
        }

    }

    @Nullable
    public static CredentialHolder load(@NotNull String key, @NotNull PrefsNode settings, PasswordStoreFile store) {
        // Integer.MIN_VALUE is the missing-key default, so only a present key reaches findPhrase.
        int phraseId = settings.getInt(key, Integer.MIN_VALUE);
        return phraseId == Integer.MIN_VALUE ? null : store.findPhrase(phraseId);
    }

    public StoredPassword(int id, boolean stored, @NotNull PasswordUnlocker unlocker) {
        this.id = id;
        this.stored = stored;
        this.unlocker = unlocker;
    }

    @Override
    public boolean isLocked() {
        return this.stored;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    @Override
    public boolean isEnabled() {
        return this.text != null;
    }

    @Override
    @NotNull
    public String getSecret() {
        // Never null: absent text reads as an empty string, while isEnabled still reports it as
        // absent.
        return StringUtils.nullToEmpty(this.text);
    }

    @Override
    public void setSecret(@Nullable String text) {
        this.text = text;
        // A newly set secret is not yet stored, so the flag is cleared.
        this.stored = false;
    }

    @Override
    public void load(PasswordService service, @NotNull BooleanDispatcher dispatcher) {
        DisplayManager.checkSwtThread();
        // Must run on the SWT thread; the unlock request is always made with false.
        this.unlocker.requestUnlock(service, false, new StoredFlagCallback(this, dispatcher));
    }

    @Override
    public boolean contains(@Nullable PasswordService service) {
        DisplayManager.checkNotSwtThread();
        // Returns false only when the phrase is stored, has no text, and tryUnlock fails. Every
        // other case returns true after resetStaleStored. This must not run on the SWT thread.
        if (this.stored && this.text == null && !this.unlocker.tryUnlock(service)) {
            return false;
        } else {
            this.resetStaleStored();
            return true;
        }
    }

    @Override
    public String toString() {
        // Reports only whether text is present, never the text itself.
        return this.id + " (stored=" + this.stored + ";text=" + (this.text != null) + ")";
    }

    @Override
    public void setEntries(@NotNull Set entries) {
        if (this.stored) {
            entries.add(this.id);
        }

    }

    public int getId() {
        return this.id;
    }

    @Nullable
    public String getRawText() {
        return this.text;
    }

    public void setRawText(@Nullable String text) {
        this.text = text;
    }

    private void resetStaleStored() {
        if (this.stored && this.text == null) {
            LOG.warn("Passphrase " + this.id + " is stored, but phrase is null, going to reset 'stored' flag now.");
            this.stored = false;
        }

    }
}

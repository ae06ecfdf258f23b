/*
 * Holds the ignore-whitespace flag, saves it to a PrefsNode, and notifies listeners on each real
 * change. Disabling remembers the current value and forces the flag off without saving it;
 * re-enabling restores the remembered value. The constructor migrates an old ignore-type key into
 * the boolean.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class WhitespaceSettings {
    private final ChangeNotifier listeners;
    private final PrefsNode settings;
    private boolean ignoreWhitespaces;
    private boolean savedIgnoreWhitespaces;
    private boolean enabled;

    public WhitespaceSettings(@NotNull final PrefsNode settings) {
        if (settings == null) {
            reportNullArgument(0);
        }
        // The null check runs in the constructor prologue, before super.
        super();
        this.listeners = new ChangeNotifier();
        this.enabled = true;
        this.settings = settings;
        boolean ignoreWhitespaceSetByDefault = false;
        // migrate the legacy ignore type setting
        final String ignoreType = settings.getString("whitespaceIgnoreType", null);
        // Any legacy value other than "none" makes true the default passed to getBoolean, and the
        // old key is removed.
        if (ignoreType != null && !"none".equals(ignoreType)) {
            ignoreWhitespaceSetByDefault = true;
            settings.remove("whitespaceIgnoreType");
        }
        this.ignoreWhitespaces = settings.getBoolean("ignoreWhitespaces", ignoreWhitespaceSetByDefault);
    }

    @Override
    public String toString() {
        return String.valueOf(this.ignoreWhitespaces);
    }

    public boolean getIgnoreWhitespaces() {
        return this.ignoreWhitespaces;
    }

    public void setIgnoreWhitespaces(final boolean b) {
        // Returning early on an unchanged value means listeners fire and settings are written only
        // on a real change.
        if (b == this.ignoreWhitespaces) {
            return;
        }
        this.ignoreWhitespaces = b;
        this.listeners.fireChanged(this);
        // While disabled, a new value stays in memory only, so the forced false is never saved.
        if (this.enabled) {
            this.settings.putBoolean("ignoreWhitespaces", this.ignoreWhitespaces);
        }
    }

    public void addListener(final ChangeListener2 changeListener) {
        this.listeners.addListener(changeListener);
    }

    public void setEnabled(final boolean enabled) {
        if (enabled == this.enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            // enabled is set before the restore, so the restored value is saved if it differs.
            this.setIgnoreWhitespaces(this.savedIgnoreWhitespaces);
        }
        else {
            // Saving before forcing false lets a later enable bring it back: true is saved, the
            // flag becomes false, and enabling sets true again.
            this.savedIgnoreWhitespaces = this.ignoreWhitespaces;
            this.setIgnoreWhitespaces(false);
        }
    }

    private static void reportNullArgument(final int n) {
        final String format = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(format);
    }
}

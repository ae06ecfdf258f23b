/*
 * Caches one boolean preference in memory. It reads the value from the node once, using the given
 * default, and writes back to the node only when set changes the value.
 */
package norterex;

public final class BooleanSetting {

    private final String key;

    private final PrefsNode prefs;

    private boolean value;

    public BooleanSetting(String key, boolean def, PrefsNode prefs) {
        this.key = key;
        this.prefs = prefs;

        value = prefs.getBoolean(key, def);
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        if (value == this.value) {
            return;
        }

        this.value = value;
        prefs.putBoolean(key, value);
    }
}

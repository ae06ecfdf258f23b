/*
 * Holds one boolean setting: the constructor reads it from a PrefsNode under its key. setValue
 * keeps it in memory, writes it back and notifies every registered listener, in order, only when
 * the new value differs.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public final class BooleanPreference {
	private final String key;
	private final PrefsNode preferences;
	private boolean value;
	private final List<ChangeListener2> listeners = new ArrayList<>();

	public BooleanPreference(String key, boolean defaultValue, PrefsNode preferences) {
		this.key = key;
		this.preferences = preferences;
		this.value = preferences.getBoolean(key, defaultValue);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	public boolean getValue() {
		return value;
	}

	public void addListener(ChangeListener2 listener) {
		listeners.add(listener);
	}

	public void setValue(boolean value) {
		// Returning early on an equal value means neither the store nor the listeners see a no-op
		// change.
		if (this.value == value) {
			return;
		}
		this.value = value;
		if (preferences != null) {
			preferences.putBoolean(key, value);
		}
		for (var listener : listeners) {
			listener.notifyChanged(this);
		}
	}
}

package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Adaptor class for converting preference values to boolean-option copies and vice-versa and for persisting this
 * mapping.
 */
public final class PersistentSearchOptions extends PersistentPatternHistory {

	private final Map optionValues = new HashMap();
	private final Set selectedKeys = new HashSet();

	/**
	 * Creates a new instance.
	 * @param settings settings to associate this instance with (never {@code null})
	 */
	public PersistentSearchOptions(@NotNull PrefsNode settings) {
		super(settings);
		// Restores only the values for keys that were saved.
		List names = (List) ConfigUtils.readCollection("keys", (List) new ArrayList(), settings);
		for (Iterator it = names.iterator(); it.hasNext();) {
			String name = (String) it.next();
			boolean value = settings.getBoolean("key-" + name, false);
			optionValues.put(name, Boolean.valueOf(value));
		}
	}

	/**
	 * Puts the boolean property with the given name.
	 * @param name name (never {@code null})
	 * @param value boolean value
	 * @param persistent whether the option shall be saved; if so, an already known value is kept
	 */
	public void putOption(String name, boolean value, boolean persistent) {
		// For a persistent option an already loaded value wins over the given default;
		// non-persistent calls always overwrite.
		if (optionValues.get(name) == null || !persistent) {
			optionValues.put(name, Boolean.valueOf(value));
		}
		if (persistent) {
			selectedKeys.add(name);
		}
	}

	/**
	 * Returns whether the boolean option with the given key is set (if the key has not been specified, {@code false}
	 * is returned, which is the default value).
	 * @param key option key
	 * @return boolean
	 */
	public boolean isOptionSet(String key) {
		return Boolean.TRUE.equals(optionValues.get(key));
	}

	/**
	 * Overwrites a boolean option.
	 * @param key option key
	 * @param value new value
	 */
	public void setOption(String key, boolean value) {
		optionValues.put(key, Boolean.valueOf(value));
		// settings is final and set in the super constructor, so this check always passes.
		if (settings != null) {
			saveOptions();
		}
	}

	/**
	 * Returns the boolean options by their names.
	 * @return all the options (never {@code null}, but may be empty)
	 */
	@NotNull
	public Map getOptions() {
		Map result = new HashMap();
		// Sorting has no effect on the resulting HashMap order.
		for (Iterator it = CollectionUtils.sortedNaturalCopy(optionValues.keySet()).iterator(); it.hasNext();) {
			String name = (String) it.next();
			result.put(name, (Boolean) optionValues.get(name));
		}
		return result;
	}

	/**
	 * Returns the keys of the options that are saved (a copy, never {@code null}).
	 */
	@NotNull
	public Set getSelectedKeys() {
		return new HashSet(selectedKeys);
	}

	/**
	 * Saves the options to the preferences file.
	 */
	private void saveOptions() {
		settings.write(() -> {
            List keys = new ArrayList(optionValues.keySet());
            // Only keys registered via putOption with persistent=true are written; other options
            // stay in memory only.
            keys.retainAll(selectedKeys);
            Collections.sort(keys);
            ConfigUtils.writeCollection("keys", keys, settings);
            for (Iterator it = keys.iterator(); it.hasNext();) {
                String optionKey = (String) it.next();
                settings.putBoolean("key-" + optionKey, isOptionSet(optionKey));
            }
            return null;
        });
	}

}

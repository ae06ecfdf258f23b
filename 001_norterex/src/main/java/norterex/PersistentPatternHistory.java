package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A pattern history that persists its values in the configuration (local) and so it outlives
 * a session.
 */
public class PersistentPatternHistory extends PatternHistory {

	/**
	 * Creates a new <code>PersistentPatternHistory</code> for the given preferences node.
	 */
	public PersistentPatternHistory(@NotNull PrefsNode settings) {
		this.settings = settings;
		// Loaded items are appended as stored, without de-duplication.
		List patterns = (List) ConfigUtils.readCollection(KEY_PATTERNS, (List) new ArrayList(), settings);
		addItems(patterns);
		// This calls the overriding setEnabled, which writes the value straight back while
		// constructing.
		setEnabled(settings.getBoolean(KEY_REGEXP, false));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		settings.putBoolean(KEY_REGEXP, enabled);
	}

	@Override
	public void push(@NotNull String pattern) {
		super.push(pattern);
		// Each change rewrites the whole list to the preferences.
		saveItems();
	}

	@Override
	public void remove(@NotNull String pattern) {
		super.remove(pattern);
		saveItems();
	}

	private void saveItems() {
		ConfigUtils.writeCollection(KEY_PATTERNS, getItems(), settings);
	}

	/** the preferences node for storing the preferences. */
	protected final PrefsNode settings;

	private static final String KEY_PATTERNS = "patterns";
	private static final String KEY_REGEXP = "regularExpressions";

}

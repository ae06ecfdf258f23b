package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A history list for recently entered patterns.
 */
public class PatternHistory {

	/**
	 * Creates a new <code>PatternHistory</code> instance.
	 */
	public PatternHistory() {
		// nothing
	}

	/**
	 * Returns whether regular expressions shall be used.
	 * @return the flag
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Changes the state whether regular expressions shall be used.
	 * @param enabled the primary state
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the pattern of the last search.
	 * @return the pattern (may be <code>null</code> if there is no search)
	 */
	@Nullable
	public final String getLastPattern() {
		return lastPattern;
	}

	/**
	 * Sets the pattern of the currently executed search.
	 * @param pattern (may be <code>null</code> if there is no search)
	 */
	public final void setLastPattern(@Nullable String pattern) {
		this.lastPattern = pattern;
	}

	/**
	 * Returns the non-<code>null</code> list of items in the history.
	 * @return the items (never <code>null</code>, may be empty)
	 */
	@NotNull
	public final List getItems() {
		// Read-only view; changes go through push, remove or addItems.
		List result = Collections.unmodifiableList(items);
		return result;
	}

	/**
	 * Appends the given patterns to this history.
	 * @param patterns (must not be null)
	 */
	protected void addItems(@NotNull List patterns) {
		this.items.addAll(patterns);
	}

	/**
	 * Adds the pattern to this history. If it already exists, it is moved on top, otherwise it is inserted on top.
	 * @param pattern (must not be null)
	 */
	public void push(@NotNull String pattern) {
		// All copies are removed before inserting, so the list stays free of duplicates after a
		// push even if loaded items had repeats.
		remove(pattern);
		items.add(0, pattern);
	}

	public void remove(@NotNull String pattern) {
		// List.remove drops only the first match, so loop until none is left.
		while (items.remove(pattern)) {
			// repeat until no item is removed
		}
	}

	private final List items = new ArrayList();
	private boolean enabled;
	private String lastPattern;

}

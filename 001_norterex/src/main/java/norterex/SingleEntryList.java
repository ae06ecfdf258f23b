/*
 * Wraps zero or one model and exposes it as a read-only list or as the single entry.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SingleEntryList {

	public static final SingleEntryList EMPTY = new SingleEntryList(Collections.emptyList());
	@NotNull
	private final List entries;


	public static SingleEntryList of(@Nullable Model model) {
		// A null model yields the shared EMPTY instance; otherwise a one-element list is used.
		return model != null ? new SingleEntryList(Collections.singletonList(model)) : EMPTY;
	}

	private SingleEntryList(@NotNull List list) {
		this.entries = new ArrayList(list);
	}

	@NotNull
	public List getEntries() {
		List view = Collections.unmodifiableList(this.entries);
		return view;
	}

	@Nullable
	public Model getSingleEntry() {
		// Only a list of exactly one entry returns a model. Since instances are built only through
		// of and EMPTY, the size is 0 or 1.
		return this.entries.size() == 1 ? (Model) this.entries.getFirst() : null;
	}
}

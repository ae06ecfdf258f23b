/*
 * Single-commit ref selection with an intermediate flag. toString wraps the base form, for example
 * "wt ([id] (filter))", or "wt ([id])" without a filter.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResetRefSelection extends RefSelectionBase {
	private final boolean intermediate;

	public ResetRefSelection (@NotNull final Sha1Digest commit, @Nullable final Titled refFilter,
			final boolean intermediate) {
		super (Collections.singleton (commit), refFilter);
		this.intermediate = intermediate;
	}

	public String toString () {
		return "wt (" + super.toString () + ")";
	}

	public boolean isIntermediate () {
		return intermediate;
	}
}

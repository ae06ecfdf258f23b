/*
 * A selection of one or more commit ids with an optional ref filter. The single-commit constructor
 * wraps the id in a singleton set and delegates to the set constructor.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitIdSelection extends RefSelectionBase {
	public CommitIdSelection (@NotNull final Sha1Digest commit, @Nullable final Titled refFilter) {
		this (Collections.singleton (commit), refFilter);
	}

	public CommitIdSelection (@NotNull final Set <Sha1Digest> commits, @Nullable final Titled refFilter) {
		super (commits, refFilter);
	}

	@NotNull
	public Set <Sha1Digest> getRefs () {
		return refs;
	}
}

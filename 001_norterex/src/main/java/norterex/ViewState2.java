/*
 * Immutable snapshot of a selected repository, its repository, branch, tag and remote sets, and
 * busy and stale flags.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class ViewState2 {
	public static final ViewState2 EMPTY;

	static {
		// Shared empty state: no selection, empty sets, and neither busy nor stale.
		EMPTY = new ViewState2(null, Set.of(), Set.of(), Set.of(), Set.of(), false, false);
	}

	public final RepositoryInfo selected;
	public final Set repositories;
	public final Set branches;
	public final Set tags;
	public final Set remotes;
	public final boolean busy;
	public final boolean stale;

	public ViewState2(@Nullable final RepositoryInfo selected, final Set repositoriesIn, final Set branchesIn, final Set tagsIn, final Set remotesIn,
			final boolean busy, final boolean stale) {
		this.selected = selected;
		// These are read-only views, not copies, so later changes to the passed sets still show
		// through. A null set throws.
		repositories = Collections.unmodifiableSet(repositoriesIn);
		branches = Collections.unmodifiableSet(branchesIn);
		tags = Collections.unmodifiableSet(tagsIn);
		remotes = Collections.unmodifiableSet(remotesIn);
		this.busy = busy;
		this.stale = stale;
	}
}

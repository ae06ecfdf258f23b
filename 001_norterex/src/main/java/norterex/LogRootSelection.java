/*
 * Immutable pair of an optional path spec and an optional set of selected paths, with the set
 * stored as given. A null set means no root restriction when CommitSelection4.applyFilter reads
 * it.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class LogRootSelection {
	public static final LogRootSelection EMPTY=new LogRootSelection(null, null);

	@Nullable
	private final Titled pathSpec;

	@Nullable
	private final Set<CommitRef3> selectedPaths;

	public LogRootSelection(@Nullable Titled pathSpec, @Nullable Set<CommitRef3> selectedPaths) {
		this.pathSpec = pathSpec;
		this.selectedPaths = selectedPaths;
	}

	@Nullable
	public Titled getPathSpec() {
		return this.pathSpec;
	}

	@Nullable
	public Set<CommitRef3> getSelectedPaths() {
		return this.selectedPaths;
	}
}

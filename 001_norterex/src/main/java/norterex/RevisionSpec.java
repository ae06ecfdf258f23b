package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model settings: revision, flags, selected nodes and mode.
 */
class RevisionSpec implements ModelSettings {
	public static RevisionSpec of(final int revision) {
		// Settings for a bare revision: no flags, no nodes, no selection and no mode.
		return new RevisionSpec(false, Collections.emptySet(), false, revision, null, false, null);
	}

	/**
	 * Human readable description of options:
	 * <ul>
	 * <li>{@code R<n>}, where {@code <n>} is the revision;</li>
	 * <li>{@code commit} if {@code commit} is set;</li>
	 * <li>{@code devops} if {@code devops} is set;</li>
	 * <li>{@code <n>wt} if the count {@code <n>} is positive;</li>
	 * <li>{@code select=<sha1>} if {@code select} is given.</li>
	 * </ul>
	 */
	public static String describe(
			final int revision,
			final boolean commit,
			final boolean devops,
			final int worktrees,
			@Nullable final Sha1Digest select) {

		// Revision 5 with commit set, a count of 2 and no selection gives "(R5,commit,2wt)".
		final StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append("R").append(revision);
		if (commit) {
			builder.append(",").append("commit");
		}
		if (devops) {
			builder.append(",").append("devops");
		}
		// A count of zero or less is left out of the text.
		if (worktrees > 0) {
			builder.append(",").append(worktrees).append("wt");
		}
		if (select != null) {
			builder.append(",select=").append(select.toHexString());
		}
		builder.append(")");
		return builder.toString();
	}

	final int revision;

	final boolean commit;

	final Set nodes;

	final boolean devops;

	@Nullable
    final Sha1Digest select;

	final boolean partial;

	@Nullable
	final ViewSection mode;

	public RevisionSpec(
			final boolean commit,
			@NotNull final Set nodes,
			final boolean devops,
			final int revision,
			@Nullable final Sha1Digest select,
			final boolean partial,
			@Nullable final ViewSection mode) {

		this.revision = revision;
		this.commit = commit;
		this.nodes = nodes;
		this.devops = devops;
		this.select = select;
		this.partial = partial;
		this.mode = mode;
	}

	@Override
	public String toString() {
		// The size of the node set is passed as the count shown with "wt".
		return describe(this.revision, this.commit, this.devops, this.nodes.size(), this.select);
	}
}

/*
 * Log action that squashes selected commits. matches accepts a selection when
 * findSquashableCommits with a false flag returns non-null. applyNode repeats the search with true
 * and, on a non-null list, squashes it through a new SquashCommitsHelper using this action's
 * command context and shell scope.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SquashCommitsLogAction extends AbstractTreeFilter {
	/**
	 * Package-visible because SquashCommitsHelper reads context7 and settings2 when it builds the
	 * command.
	 */
	final ActionContext3 context7;
	final ActionOptions settings2;

	private final RewriteCallback commitSource;

	public SquashCommitsLogAction(@NotNull LogWindowSelection selection2, @NotNull ActionContext3 context6, @NotNull ActionOptions options, @NotNull RewriteCallback commitSource) {
		super("Squash Commits", selection2, context6, options);

		this.context7 = context6;
		this.settings2 = options;
		this.commitSource = commitSource;
	}

	@Override
	protected boolean matches(@NotNull CommitSelection3 selection) {
		return AbstractSquashAction.findSquashableCommits(selection, false) != null;
	}

	@Override
	protected void applyNode(@NotNull CommitSelection3 selection) {
		final List<CommitNodeAdapter> commits = AbstractSquashAction.findSquashableCommits(selection, true);
		// A null list ends the action without running anything.
		if (commits == null) {
			return;
		}

		new SquashCommitsHelper(this, this.commitSource, this.settings2).squash(commits, this.context7.getCommandContext(), this.context7.getShellScope());
	}
}

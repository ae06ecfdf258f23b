/*
 * Base for actions on the selected commits in a history view. Subclasses supply an applicability
 * test and the work itself, and this class gates both enabling and running. canRun and execute
 * each read the commit selection from the context and let checkOverride skip the default
 * unmodifiable-commit check. execute then routes the subclass's perform through a confirmation
 * step for commits that may already be pushed.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BranchActionSet extends RefTypeAction {

	public static final List REQUIRED_REFS = List.of(
		ViewSection.history,
		ViewSection.refs);

	public static final RewriteCallback HISTORY_TAB = new HistoryTabDefinition();

	private final String title;

	protected abstract boolean isApplicable(
		@NotNull CommitSelection3 selection,
		RepoContext context,
		@NotNull ActionContext extra);

	protected abstract void perform(
		@NotNull CommitSelection3 selection,
		@NotNull RepoContext context,
		@NotNull ActionContext extra);

	protected BranchActionSet(String title, RevisionViewModel model) {
		// The required view sections are passed to the superclass as an array, history first and
		// then refs.
		super(model, (ViewSection[]) REQUIRED_REFS.toArray(ViewSection[]::new));
		this.title = title;
	}

	@Override
	protected final boolean canRun(@NotNull RepoContext context, @NotNull ActionContext extra) {
		if (!super.canRun(context, extra)) {
			return false;
		}
		final CommitSelection3 selection =
			context.getTreeOptions().getOptions();
		if (!isApplicable(selection, context, extra)) {
			return false;
		}

		// A non-null override replaces the unmodifiable-commit check, and null falls through to
		// it.
		final Boolean override = checkOverride(selection);
		if (override != null) {
			return override;
		}

		return UnmodifiableCommits.canApply(selection);
	}

	@Override
	protected final void execute(@NotNull RepoContext context, @NotNull ActionContext extra) {
		final CommitSelection3 selection =
			context.getTreeOptions().getOptions();
		final ShellScope scope =
			extra.getExecutor().getShellScope();

		final Boolean override = checkOverride(selection);
		// An override of false stops here with no warning, and true skips the warning and goes
		// straight to the pushed-commit confirmation.
		if (Boolean.FALSE.equals(override)) {
			return;
		}

		if (override == null) {
			// The user is warned only when no override is given, and a false result aborts the
			// action.
			if (!UnmodifiableCommits.warnIfUnmodifiable(title, selection, scope)) {
				return;
			}
		}

		// perform is passed as a callback, so it runs only if confirmIfPushed invokes it.
		HistoryRewriteGuard.confirmIfPushed(
			selection.getSelectedCommits(),
			title, scope, extra.getUiContext().getPolicy(), extra.getExecutor().getChangeFilter(),
			() -> perform(selection, context, extra));
	}

	/**
	 * The default returns null, so a subclass that does not override this keeps the unmodifiable
	 * check in both canRun and execute.
	 */
	@Nullable
	protected Boolean checkOverride(@NotNull CommitSelection3 commitSelection) {
		//allow derived classes to optionally return a non-null value
		return null;
	}
}

/*
 * Action that rewrites the line endings of the selected text files. It is enabled when any
 * selected entry has a worktree status in the text-file set. Running it keeps only those entries,
 * builds a dialog from the repository's preferences and shell scope, and shows it with a job that
 * holds the action, the dialog and the files.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RewriteTextFilesAction extends RepositoryActionBase {
	/**
	 * Worktree statuses that qualify an entry for rewriting; filled in by the static block.
	 */
	private static final Set textFileTypes;
	final TextFileSupportProvider fileSupport;
	final DocumentFactory lineEndingFixer;

	public RewriteTextFilesAction(
		@NotNull TextFileSupportProvider fileSupport,
		@NotNull DocumentFactory lineEndingFixer,
		@NotNull ActionContext2 actionContext,
		@NotNull ActionOptions actionOptions
	) {
		super(actionContext, actionOptions);
		this.fileSupport = fileSupport;
		this.lineEndingFixer = lineEndingFixer;
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext ctx) {
		return ctx.getSelectedEntries().hasAnyWorkTreeStatus(textFileTypes);
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext ctx) {
		// Each entry's index-status argument is tested against the set; when nothing matches, no
		// dialog is opened.
		Collection files = ctx.getSelectedEntries().filter((entry, index, tree) -> textFileTypes.contains(index), PairMatcher.ANY);
		if (!files.isEmpty()) {
			RewriteTextFilesDialog dialog = new RewriteTextFilesDialog(this.repositorySettings.getPreferences(), this.repositoryModel.getShellScope());
			dialog.show(new RewriteTextFilesJob(this, dialog, files));
		}
	}

	static {
		textFileTypes = CollectionUtils.newHashSet(WorkTreeFileStatus.AS_HEAD, WorkTreeFileStatus.MODIFIED, WorkTreeFileStatus.UNCHANGED, WorkTreeFileStatus.AS_INDEX);
	}
}

/*
 * Moves the selected files of one commit into a separate commit. doAccept needs a single remote
 * commit whose common file entry belongs to that same commit and which can be picked and modified.
 * execute checks modifiability again with a warning, passes the split as the continuation of the
 * pushed-commit confirmation, and runs splitOffFiles. splitOffFiles sorts the commit's changed
 * files into two groups in a background command. It returns a UI callback that either refuses an
 * empty split or opens SplitOffFilesDialog with a SplitOffFilesJob that does the rewrite.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class SplitOffFilesAction extends BaseFileAction<LogWindowSelection> {
	@NotNull
	private final ActionContext3 context;
	@NotNull
	private final ActionOptions settings;

	public SplitOffFilesAction(@NotNull LogWindowSelection commits, @NotNull ActionContext3 context, @NotNull ActionOptions options) {
		super(commits);

		this.context = context;
		this.settings = options;

		init();
	}

	@Override
	protected boolean doAccept(@NotNull LogWindowSelection selection) {
		// Each test below rejects early, so the later calls only see a selection with a node and a
		// single entry.
		if (!selection.hasNode(true)) {
			return false;
		}

		final CommitSelection3 selection2=selection.getSortOrder();
		final CommitNodeAdapter commit=selection2.getSingleEntry();
		if (commit == null || !commit.isRemote()) {
			return false;
		}

		final NullablePair<List<FsPath>, Sha1Digest> pair = selection.findCommonEntry();
		// The files' common commit must equal the selected commit id; files picked from another
		// commit reject the action.
		if (pair == null || !Objects.equals(pair.second, commit.getCommitId())) {
			return false;
		}

		return LogCherryPickAction.areAllPickable(selection) && UnmodifiableCommits.canApply(selection2);
	}

	@Override
	protected void execute(@NotNull LogWindowSelection selection) {
		final RepositoryInfo repository = selection.getRepository(true);

		final CommitSelection3 subSelection=selection.getSortOrder();
		// requireNotNull relies on the single-entry state that doAccept required.
		final CommitNodeAdapter commit = Assertions.requireNotNull(subSelection.getSingleEntry());
		final Sha1Digest commit2 = commit.getCommitId();

		final ShellScope scope = this.context.getShellScope();

		// A false result means the user was warned, and the action stops with no further dialog.
		if (!UnmodifiableCommits.warnIfUnmodifiable(RebaseStrings.getSplitOffFilesTitle(), subSelection, scope)) {
			return;
		}

		final NullablePair<List<ChangeStatusInfo>, Sha1Digest> pair = Assertions.requireNotNull(selection.findCommonEntry());
		// The common entry must still belong to the selected commit before anything is rewritten.
		Assertions.assertTrue(commit2.equals(Assertions.requireNotNull(pair.second)));

		HistoryRewriteGuard.confirmIfPushed(
				Collections.singletonList(commit),
				RebaseStrings.getSplitOffFilesTitle(),
				scope,
				this.settings.getHookRegistry(),
				this.context.getChangeFilter(),
				() -> splitOffFiles(pair.first.stream().map(ChangeStatusInfo::getRef).collect(Collectors.toList()), repository, commit, this.context.getCommandContext(), this.settings)
		);
	}

	public static  void splitOffFiles(
			final List<FsPath> selectedFiles,
			final RepositoryInfo repository,
			final CommitNodeAdapter commitNode,
			final CommandContext commandContext,
			final ActionOptions settings
	) {
		final Sha1Digest commit=commitNode.getCommitId();
		// File names are computed here, outside the command, for the dialog's file list.
		final List<String> selectedNames = selectedFiles
				.stream()
				.map(it -> it.getName())
				.collect(Collectors.toList());

		// The command body opens the repository and returns a callback that is later run with a
		// window. The client is closed when the body returns, but commit3 is kept for the job.
		commandContext.run((context, param1, param2, scope) -> {
			try (final RepositoryClient client = context.createClientEnvironment(repository)) {
				final Repository6 repo = client.openRepository();
				final Commit2 commit3 = repo.getCommit(commit);

				final Set<FsPath> files1 = CommitDiffWalker.walk(commit3, false, repo);
				final Set<FsPath> filesSet1 = new HashSet<>(selectedFiles);
				// filesSet2 holds the changed files that were not selected. For example, if the
				// commit touches a, b and c and a is selected, filesSet1 is {a} and filesSet2 is
				// {b, c}.
				final Set<FsPath> filesSet2 = CollectionUtils.difference(files1, filesSet1);

				// Unless empty commits are allowed, an empty side means one commit would be empty.
				// With a, b and c all selected, filesSet2 is empty and only the info message is
				// shown.
				if (!CommitSupport.allowEmptyCommitProp.getValueSynchronized() && (filesSet1.isEmpty() || filesSet2.isEmpty())) {
					return (win) -> {
						MessageDialogs.showInfoLater("sgSplitOffFilesEmptyCommit", CommitStrings.getCommitLabel(),
								"You can't split off all files from a commit.",
								"By splitting off all files, the resulting commit would become empty.", false, win);
					};
				}

				return (win) -> {
					// The suggested message is the configured split-off prefix followed by the
					// original commit message.
					final String message2 = (AbstractSquashAction.splitOffPrefix.getNonNullValue() + commitNode.getMessage());

					final SplitOffFilesDialog dialog=new SplitOffFilesDialog(repository, message2, selectedNames, settings, win);
					// The job receives the unselected files before the selected ones.
					dialog.show(new SplitOffFilesJob(commit3, dialog, commandContext, filesSet2, filesSet1, repository, commit));
				};
			}
		});
	}
}

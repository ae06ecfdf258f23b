/*
 * Log action that rolls the working tree back to a commit, either entirely or for selected files.
 * isApplicable and perform choose between the two paths from the selection; each path shows a
 * confirmation dialog, and the dialog callback registers a SetWorkingTreeToCommitTask or
 * SetWorkingTreeToFilesTask under the operation name "Rollback To" with the chosen stage flag. The
 * static template property is shared with the commit task, which reads it to set the commit
 * message.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RollbackToCommitAction extends PathActionBase {
	static final StringProperty messageTemplateProperty = new RollbackMessageTemplateProperty();
	private final ActionContext2 context;
	private final Preferences preferences;

	/**
	 * Whole-commit rollback: the dialog answer is stored under "rollback.stageCommit", default
	 * true, and the callback's boolean becomes the task's stage flag.
	 */
	public static void rollbackToCommit(Sha1Digest commitId, RepositoryInfo repository, Preferences preferences,
			ActionContext3 context) {
		String message = "Do you want to rollback the Index to the state of commit " + ObjectIds.toShortString(commitId)
				+ "?";
		String detailMessage = "All differences between the HEAD and the selected commit will be checked out into the working tree and optionally be staged.";
		showRollbackDialog("rollback.stageCommit", true, "sgRollbackToCommit", message, detailMessage, preferences,
				context.getShellScope(), (stage) -> {
					registerCommand(new SetWorkingTreeToCommitTask(repository, commitId, stage), context);
				});
	}

	/**
	 * The task checks out selectedFiles from the commit and deletes otherFiles; perform passes
	 * non-deleted paths first and deleted ones second. The stage preference here defaults to
	 * false.
	 */
	public static void rollbackToFiles(List selectedFiles, List otherFiles, Sha1Digest commitId, RepositoryInfo repository,
			Preferences preferences, ActionContext3 context) {
		String message = "Do you want to rollback the selected files to the state of commit "
				+ ObjectIds.toShortString(commitId) + "?";
		String detailMessage = "All differences of the selected files between the HEAD and the selected commit will be checked out into the working tree and optionally be staged.";
		showRollbackDialog("rollback.stageFiles", false, "sgRollbackToFiles", message, detailMessage, preferences,
				context.getShellScope(), (stage) -> {
					registerCommand(
							new SetWorkingTreeToFilesTask(repository, commitId, selectedFiles, otherFiles, stage),
							context);
				});
	}

	public RollbackToCommitAction(@NotNull LogWindowSelection selection, @NotNull ActionContext2 context,
			@NotNull ActionOptions options) {
		super(selection);
		if (selection == null) {
			reportNullArgument(0);
		}

		if (context == null) {
			reportNullArgument(1);
		}

		if (options == null) {
			reportNullArgument(2);
		}

		this.context = context;
		this.preferences = options.getPreferences();
		this.initialize();
	}

	/**
	 * Requires a valid repository in normal state. With a ref node selected it needs a details
	 * target and a commit id; otherwise it needs a selected commit pair with an id and at least
	 * one file entry among its changes.
	 */
	protected boolean isApplicable(@NotNull LogWindowSelection selection) {
		if (selection == null) {
			reportNullArgument(3);
		}

		RepositoryInfo repository = selection.getRepository(true);
		if (repository == null) {
			return false;
		} else if (repository.getValidity() != ValidityStatus.VALID) {
			return false;
		} else if (repository.getRepoState() != RepositoryState.NORMAL) {
			return false;
		} else {
			RefNodeInfo ref = selection.getRefNode(true);
			if (ref != null) {
				return selection.getDetailsTarget(true) == null ? false : ref.getCommitId() != null;
			} else {
				NullablePair<List<ChangeStatusInfo>, Sha1Digest> pSelected = getSelectedCommit(selection);
				if (pSelected != null && pSelected.second != null) {
					List<FsPath> deletedPaths = new ArrayList();
					List<FsPath> rollbackedPaths = new ArrayList();
					return this.collectSelection((List) pSelected.first, deletedPaths, rollbackedPaths);
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Rolls back the whole commit node only when no file selection pair exists; a pair without an
	 * id, or one with no file entries, ends the call without any dialog.
	 */
	protected void perform(@NotNull LogWindowSelection selection) {
		if (selection == null) {
			reportNullArgument(4);
		}

		RepositoryInfo repository = selection.getRepository(true);
		NullablePair pSelected = getSelectedCommit(selection);
		Sha1Digest toId;
		if (pSelected != null) {
			toId = (Sha1Digest) pSelected.second;
			if (toId == null) {
				return;
			}

			List<FsPath> deletedPaths = new ArrayList();
			List<FsPath> rollbackedPaths = new ArrayList();
			if (!this.collectSelection((List) pSelected.first, deletedPaths, rollbackedPaths)) {
				return;
			}

			rollbackToFiles(rollbackedPaths, deletedPaths, toId, repository, this.preferences, this.context);
		} else {
			CommitNode node = Assertions.requireNotNull(selection.getCommitNode());
			toId = node.getCommitId();
			if (toId != null) {
				rollbackToCommit(toId, repository, this.preferences, this.context);
			}
		}

	}

	/**
	 * Sorts FILE entries into deleted and other paths and ignores every other entry kind; for
	 * example a modified A, a deleted B and a directory C give rollbacked [A], deleted [B] and
	 * true. Returns false when no file entry exists.
	 */
	private boolean collectSelection(List selectedFiles, List deletedPaths, List rollbackedPaths) {
		Iterator iterator = selectedFiles.iterator();

		while (iterator.hasNext()) {
			ChangeStatusInfo change = (ChangeStatusInfo) iterator.next();
			if (change.getRefSpec() == EntryKind.FILE) {
				FsPath resolvedRef = change.getRef();
				if (change.getChangeKind() == FileChangeKind.DELETED) {
					deletedPaths.add(resolvedRef);
				} else {
					rollbackedPaths.add(resolvedRef);
				}
			}
		}

		return deletedPaths.size() + rollbackedPaths.size() > 0;
	}

	/**
	 * Decides which commit the selected files roll back to. One selected commit qualifies only if
	 * it has a rebase origin and is not a merge, and the common entry is then returned unchanged.
	 * For two commits the first is tested for merge, then HEAD, then the second for merge, then
	 * HEAD, and the match picks the other one as target: against a merge the common entry's files
	 * are kept, against HEAD the selection's selected nodes become the file list, so [X, HEAD]
	 * targets X. Any other count, no match, or a target without id gives null.
	 */
	@Nullable
	private static NullablePair<List<ChangeStatusInfo>, Sha1Digest> getSelectedCommit(@NotNull LogWindowSelection selection) {
		if (selection == null) {
			reportNullArgument(5);
		}

		NullablePair<List<ChangeStatusInfo>, Sha1Digest> selectedChange = selection.findCommonEntry();
		if (selectedChange == null) {
			return null;
		} else {
			List<CommitNode> commitNodes = selection.getCommitList();
			List selectedFiles;
			CommitNode selectedNode;
			if (commitNodes.size() == 1) {
				selectedNode = commitNodes.get(0);
				return selectedNode.getRebaseOrigin() != null && !selectedNode.isMergeCommit() ? selectedChange : null;
			} else if (commitNodes.size() != 2) {
				return null;
			} else {
				CommitNode firstNode = commitNodes.get(0);
				CommitNode secondNode = commitNodes.get(1);
				if (firstNode.isMergeCommit()) {
					selectedNode = secondNode;
					selectedFiles = (List) selectedChange.first;
				} else if (firstNode.isHeadCommit()) {
					selectedNode = secondNode;
					selectedFiles = selection.getSelectedNodes();
				} else if (secondNode.isMergeCommit()) {
					selectedNode = firstNode;
					selectedFiles = (List) selectedChange.first;
				} else {
					if (!secondNode.isHeadCommit()) {
						return null;
					}

					selectedNode = firstNode;
					selectedFiles = selection.getSelectedNodes();
				}

				Sha1Digest toId = selectedNode.getCommitId();
				return toId == null ? null : new NullablePair(selectedFiles, toId);
			}
		}
	}

	/**
	 * The flag given to the dialog is the negation of isSuppressed for the key;
	 * RollbackDialogCallback writes the answer back under the same key and passes a boolean to
	 * succeededConsumer, which both callers use as the stage flag.
	 */
	private static void showRollbackDialog(String key, boolean enabledByDefault, String contextId, String message,
			String detailMessage, Preferences preferences, ShellScope handler, BooleanConsumer succeededConsumer) {
		boolean enabledByDefault2 = !PreferenceUtils.isSuppressed(key, enabledByDefault, preferences);
		AbstractOptionListener listener = new RollbackDialogCallback(preferences, key, succeededConsumer);
		(new AffirmationDialog(contextId, "Rollback To", message, detailMessage, "Rollback", "+ Stage",
				enabledByDefault2, false, handler)).show(listener);
	}

	private static void registerCommand(CommandHandler command, ActionContext3 context) {
		context.getCommandContext().registerCommand(command, new OperationName("Rollback To"));
	}

	@Override
	protected boolean doAccept(@NotNull CommandAwareComponent k) {
		return this.isApplicable((LogWindowSelection) k);
	}

	@Override
	protected void execute(@NotNull Object o) {
		this.perform((LogWindowSelection) o);
	}

	private static void reportNullArgument(int additionalParametersCount2) {
		String $$message;
		switch (additionalParametersCount2) {
			case 1:
				$$message = "1";
				break;
			case 2:
				$$message = "2";
				break;
			default:
				$$message = "0";
		}

		String $$msg = String.format("Argument %s for @NotNull parameter must not be null", $$message);
		throw new IllegalArgumentException($$msg);
	}
}

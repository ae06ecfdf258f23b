/*
 * Unstages changes taken either from the entries' index statuses or from one selected tracked
 * item. isEnabledFor accepts any entry with a removed, added, modified or intent-to-add index
 * status. Failing that, it accepts a single selected item keyed as tracked and not missing. runFor
 * branches on whether a single item is selected: without one, it turns the filtered diff into a
 * file list and runs an UnstageTask; with one, it submits an UnstageFilesAction for that item's
 * target.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RepositoryUnstageAction extends RepositoryActionBase {
	private static final Set<IndexStatus> unstageStates = IndexStatus.setOf(IndexStatus.REMOVED, IndexStatus.ADDED, IndexStatus.MODIFIED, IndexStatus.INTENT_TO_ADD);
	private static final Set<FileStatus> unstageTypes = FileStatus.of(new FileStatus[]{FileStatus.TRACKED});

	public RepositoryUnstageAction(ActionContext2 actionContext, ActionOptions actionOptions) {
		super(actionContext, actionOptions);
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
		if (context.getEntries().hasAnyIndexStatus(unstageStates)) {
			return true;
		}
		final ObjectSelection selection = context.getSelection();
		// This fallback applies only when no entry has a listed index status: the selection must
		// be exactly one item, keyed as tracked and not as missing.
		return selection.containsAnyKey(unstageTypes) && selection.isSingle() && selection.containsNoKeys(Collections.singleton(FileStatus.MISSING));
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext context) {
		// The filter keeps entries whose index status is in unstageStates, and both branches below
		// use it.
		final MatchingEntryFilter entryFilter = new MatchingEntryFilter(unstageStates, null, null, false);
		final NamedEntry selected = context.getSelection().single();
		// With no single selected item, the filtered diff over all entries decides which paths are
		// unstaged.
		if (selected == null) {
			final ChangeSet diff = ChangeSet.fromDiff(context.getEntries(), entryFilter);
			final SelectionInfo diffSelection = diff.toFileList();
			unstageSelection(diffSelection, repositoryModel);
		} else {
			final TreeProvider target = selected.getTarget();
			unstageFiles(target, entryFilter, repositoryModel);
		}
	}

	private void unstageFiles(TreeProvider submodule, MatchingEntryFilter entryFilter, ActionContext3 actionContext) {
		final UnstageFilesAction task = new UnstageFilesAction(this, entryFilter, submodule, this.repositorySettings.getClientFactory(), actionContext);
		// The task is submitted here, while unstageSelection calls run on the same command
		// context.
		actionContext.getCommandContext().submit(task);
	}

	void unstageSelection(SelectionInfo selection, ActionContext3 actionContext) {
		// No success message is attached to this operation name.
		final OperationName operationName = new OperationName("Unstage").setSuccessMessage(null);
		actionContext.getCommandContext().run(new UnstageTask(selection.getRefs()), operationName);
	}
}

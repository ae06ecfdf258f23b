package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.ActionIds;

/**
 * Discards the local changes of the selected files after the user confirmed it; the discarded
 * changes can't be restored.
 */
public class DiscardCommand extends RepositoryActionBase {
	private static final Set DISCARDABLE_STATUSES = WorkTreeFileStatus.setOf(WorkTreeFileStatus.MISSING, WorkTreeFileStatus.AS_HEAD, WorkTreeFileStatus.MODIFIED, WorkTreeFileStatus.UNTRACKED);
	private static final Set DISCARDABLE_WORK_TREE_STATUSES = WorkingTreeStatus.setOf(WorkingTreeStatus.MISSING, WorkingTreeStatus.MODIFIED);

	private final ShowChangesAction4 showChangesAction;
	private final MenuItemNamer menuItemNamer;

	public DiscardCommand(ShowChangesAction4 showChangesAction, MenuItemNamer menuItemNamer, ActionContext2 actionContext, ActionOptions actionOptions) {
		super(actionContext, actionOptions);
		this.showChangesAction = showChangesAction;
		this.menuItemNamer = menuItemNamer;
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
		final EntryCollection entries = context.getEntries();
		return entries.isNotEmpty() && (entries.hasAnyWorkTreeStatus(DISCARDABLE_STATUSES) || entries.hasAnyFlag(DISCARDABLE_WORK_TREE_STATUSES));
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext context) {
		final Collection files = context.getEntries().filter(new MatchingEntryFilter(null, DISCARDABLE_STATUSES, DISCARDABLE_WORK_TREE_STATUSES, false), PairMatcher.ANY);
		// The stash command is named so the user knows how to keep the changes instead.
		final String stashName = menuItemNamer.getMenuItemName(ActionIds.stashSave);
		new OptionDialog("stdDiscard", "Discard", "Do you want to discard the local changes?",
				"You won't be able to restore them. To keep them for later, use '" + stashName + "' instead.", "Discard", true, repositoryModel.getShellScope())
				.show(option -> {
					if (option == 2) {
						repositoryModel.getCommandContext().registerCommand(new DiscardJob(files, repositoryModel.getOperationHost(), repositorySettings, repositorySettings.getHistoryProvider()),
								new OperationName("Discard"));
					}
				});
	}
}

package norterex;

import org.jetbrains.annotations.NotNull;

public final class ChangeFilter3 extends DiscardCommand {

	public ChangeFilter3(ShowChangesAction4 showChangesAction, MenuItemNamer menuItemNamer, ActionContext2 actionContext, ActionOptions actionOptions) {
		super(showChangesAction, menuItemNamer, actionContext, actionOptions);
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
		// Beyond the base check, any selection in the working tree or index table is accepted;
		// otherwise only a single commit of the graph is.
		if (!super.isEnabledFor(context)) {
			return false;
		}
		LogWindowSelection selection = (LogWindowSelection) context;
		if (!selection.isWtTable() && !selection.isIndexTable()) {
			return selection.isGraphMode() && selection.getCommitNode() != null;
		}
		return true;
	}
}

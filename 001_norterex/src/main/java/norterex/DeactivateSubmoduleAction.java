/*
 * Offers a confirmation step for deactivating submodules. The action is enabled only when the
 * entries report a linked entry for all of them and carry at least one of the EMPTY or
 * UNINITIALIZED working-tree states. Running it builds a one-entry or many-entry prompt from the
 * matching entries and shows the dialog with a DeactivateSubmodulesTask built over those same
 * entries.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class DeactivateSubmoduleAction extends RepositoryActionBase {
	/**
	 * These are the states passed to hasAnyFlag in isEnabledFor.
	 */
	private static final Set<WorkingTreeStatus> submoduleStates = WorkingTreeStatus.setOf(new WorkingTreeStatus[]{WorkingTreeStatus.EMPTY, WorkingTreeStatus.UNINITIALIZED});

	public DeactivateSubmoduleAction(ActionContext2 actionContext, ActionOptions actionOptions) {
		super(actionContext, actionOptions);
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
		EntryCollection entries = context.getEntries();
		return entries.allHaveLinkedEntry() && entries.hasAnyFlag(submoduleStates);
	}

	@Override
	public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
		// Availability returns exactly the enablement result, so the two checks always change
		// together.
		return isEnabledFor(context);
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext context) {
		final ShellScope shell = repositoryModel.getShellScope();
		final Collection<TaskContext> list = context.getEntries().getMatchingEntries();
		// The suffix gives one-entry and many-entry confirmations separate dialog keys, e.g.
		// "sgSubmoduleDeactivateConfirm" versus "sgSubmoduleDeactivateConfirmMultiple".
		final String suffix = list.size() == 1 ? "" : "Multiple";
		String mainText;
		if (list.size() == 1) {
			// With exactly one entry the prompt names it by its relative ref path; otherwise only
			// the count appears, e.g. "Do you want to deactivate 3 submodules?".
			mainText = "Do you want to deactivate submodule '" + list.iterator().next().getRefName().toRelativeString() + "'?";
		} else {
			mainText = "Do you want to deactivate " + list.size() + " submodules?";
		}
		final OptionDialog confirm = new OptionDialog("sgSubmoduleDeactivateConfirm" + suffix, "Deactivate Submodule", mainText, "Deactivating a submodule will hide it from the Files view. To reactive the submodule later, toggle display of ignored files and reinitialize the submodule.", "Deactivate", false, shell);
		// The collection counted for the prompt is the one handed to the task.
		confirm.show(new DeactivateSubmodulesTask(this, list));
	}
}

/*
 * Keyboard action that picks which registered actions to run from the current selection. A
 * conflicted selection runs only the branch-operation action; otherwise the default action runs,
 * preceded by the partial action when exactly one branch is selected.
 */
package norterex;

import java.util.function.Supplier;

class BranchOperationAction extends Action {

	final Supplier branchSupplier;

	final ActionRegistry operations;

	final ActionEvent onBranchOperation;

	final ActionEvent onPartial;

	final ActionEvent onDefault;

	BranchOperationAction(BranchPanel panel, Supplier node, ActionRegistry ref, ActionEvent action1, ActionEvent action2, ActionEvent action3) {
		this.branchSupplier = node;
		this.operations = ref;
		this.onBranchOperation = action1;
		this.onPartial = action2;
		this.onDefault = action3;
		// Fields are assigned before super() so they are already set when the superclass
		// constructor runs; the panel argument is not stored.
		super();
		this.setKeyStroke(ControlLayout.of(0, ShortcutKeys.keyMask));
	}

	@Override
	protected void execute() {
		// The supplier must yield a BranchesViewSelection, or the cast fails.
		BranchesViewSelection selectionInfo = (BranchesViewSelection)this.branchSupplier.get();
		if (selectionInfo.isConflicted()) {
			this.operations.getAction(this.onBranchOperation).run();
		} else {
			// A single selected branch runs its action before the default one; the default always runs
			// when not conflicted.
			if (selectionInfo.getSingleBranch() != null) {
				this.operations.getAction(this.onPartial).run();
			}

			this.operations.getAction(this.onDefault).run();
		}

	}
}

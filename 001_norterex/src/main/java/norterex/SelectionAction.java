/*
 * Dialog button action that runs the owner's replaceInSelection on the current selection.
 */
package norterex;

class SelectionAction extends Action {
	final FindReplaceDialog owner;

	SelectionAction(FindReplaceDialog owner, String label) {
		super(label);
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.replaceInSelection();
	}
}

/*
 * Dialog button action that runs the owner's replaceAll over the editor text.
 */
package norterex;

class ReplaceAllAction extends Action {
	final FindReplaceDialog owner;

	ReplaceAllAction(FindReplaceDialog owner, String label) {
		super(label);
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.replaceAll();
	}
}

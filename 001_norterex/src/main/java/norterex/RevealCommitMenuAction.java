/*
 * Menu action that, when run, asks the owning model's panel view to reveal the commit id it was
 * built with.
 */
package norterex;

class RevealCommitMenuAction extends Action {
	final String commitId;
	final RefSelectionModel owner;

	RevealCommitMenuAction(RefSelectionModel outer, String label, String commitId) {
		super(label);
		this.owner = outer;
		this.commitId = commitId;
	}

	@Override
	protected void execute() {
		this.owner.panel.view.revealCommit(commitId);
	}
}

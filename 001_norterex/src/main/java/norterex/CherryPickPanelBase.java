package norterex;

/**
 * Button of the cherry-pick dialog: takes the selected commits and closes the dialog, either
 * committing each cherry-picked commit or leaving the changes uncommitted.
 */
class CherryPickPanelBase extends Action {
	final CherryPickDialog owner;
	final boolean commit;

	CherryPickPanelBase(CherryPickDialog owner, String name, boolean commit) {
		super(name);
		this.owner = owner;
		this.commit = commit;
	}

	@Override
	protected void execute() {
		// The dialog takes the inverse: the committing button passes no-commit as false.
		owner.updateNoCommit(!commit);
	}
}

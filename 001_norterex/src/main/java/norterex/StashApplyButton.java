package norterex;

/**
 * Button of the stash apply dialog for one way of applying: with dropStash set, the stash is
 * dropped after it has been applied.
 */
class StashApplyButton extends Action {
	final StashApplyDialog dialog;
	final boolean dropStash;

	StashApplyButton(StashApplyDialog dialog, String label, boolean dropStash) {
		super(label);
		this.dialog = dialog;
		this.dropStash = dropStash;
	}

	/**
	 * One instance per button; instances differ only in dropStash.
	 */
	@Override
	protected void execute() {
		dialog.applyAndClose(dropStash);
	}
}

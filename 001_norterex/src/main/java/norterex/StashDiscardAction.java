/*
 * Discard button action for StashOnDemandDialog. It shows a warning confirmation that uses the
 * dialog's title and parent, and hands the answer to a ChooserCancelAction wrapping this action.
 */
package norterex;

class StashDiscardAction extends Action {
	final StashOnDemandDialog dialog;

	StashDiscardAction(final StashOnDemandDialog dialog, final String label) {
		this.dialog = dialog;
		super(label);
	}

	@Override
	protected void execute() {
		final OptionDialog ask = new OptionDialog(MessageDialog.warningType, "sgStashOnDemandDiscardConfirmation", dialog.getTitle(),
				"Do you really want to discard the local changes?",
				"It might be hard or impossible to restore them!",
				"Discard",
				UiStrings.cancelLabel(),
				false,
				dialog.getParentSource());

		ask.show(new ChooserCancelAction(this));
	}
}

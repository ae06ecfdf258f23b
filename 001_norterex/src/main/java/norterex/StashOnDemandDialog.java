/*
 * Confirmation dialog for stash-on-demand. It uses the warning style when ask is set and the
 * question style otherwise. Its buttons are Save Stash (code 8), an optional Discard and Cancel
 * (code -1), plus an optional auto-stash checkbox. The checkbox state is captured as the shell is
 * disposed, so StashDialogHandler can read it afterwards through isAutoStashSelected.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class StashOnDemandDialog extends MessageDialog {
	/**
	 * Shared by all dialogs; it is read each time the buttons are built.
	 */
	private static final BooleanProperty offerDiscardProp = new OfferDiscardProperty();

	private final boolean offerDiscard;
	private final boolean autoStash;
	/**
	 * Null unless autoStash was requested; the later null checks rely on this.
	 */
	private Button autoStashCheckbox;
	private boolean autoStashSelected;

	public StashOnDemandDialog(
			final boolean ask,
			final String mnemo,
			final String message,
			final String explanation,
			final boolean offerDiscard,
			final boolean autoStash,
			final @NotNull ShellScope shell) {
		super(ask ? warningType : questionType, "sgStashOnDemandConfirmation", mnemo, message, explanation, shell);

		this.offerDiscard = offerDiscard;
		this.autoStash = autoStash;
		updateUniqueItem(ComponentKind.dialog, ListenerChange.remove);
		updateUniqueItem(ComponentKind.dialogHeadline, ListenerChange.remove);
		updateUniqueItem(ComponentKind.dialogFutherInformation, ListenerChange.remove);
	}

	@Override
	protected Button createActionButton(final @NotNull ButtonPanel buttonPanel, final @NotNull MnemonicAssigner layout) {
		if (autoStash) {
			autoStashCheckbox = buttonPanel.addCheckBox("Automatically save stash");
			layout.addButton(autoStashCheckbox);
		}

		// The returned Save Stash button becomes the result of this method.
		final Button result = createNamedButton("Save Stash", 8, ButtonKind.AFFIRMATION, buttonPanel, layout);

		// Discard needs both the constructor flag and the preference to be true.
		if (offerDiscard && offerDiscardProp.getValueSynchronized()) {
			final Button discard = createButton(new StashDiscardAction(this, "Discard"), ButtonKind.AFFIRMATION_DANGEROUS, buttonPanel, layout);
			if (autoStashCheckbox != null) {
				// The listener disables Discard while the checkbox is ticked, so automatic
				// stashing and discarding cannot be chosen together.
				autoStashCheckbox.addListener(13, event -> discard.setEnabled(!autoStashCheckbox.getSelection()));
			}
		}

		createNamedButton(UiStrings.cancelLabel(), -1, ButtonKind.CANCEL, buttonPanel, null);
		return result;
	}

	@Override
	protected void disposeShell(final int state) {
		if (autoStashCheckbox != null) {
			// The selection is read before super.disposeShell, while the checkbox widget still
			// exists.
			autoStashSelected = autoStashCheckbox.getSelection();
		}
		super.disposeShell(state);
	}

	public boolean isAutoStashSelected() {
		return autoStashSelected;
	}
}

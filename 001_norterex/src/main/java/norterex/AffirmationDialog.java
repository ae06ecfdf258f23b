/*
 * A message dialog with affirm and deny buttons plus a cancel button. The dangerous flag picks the
 * warning icon type and gives the deny button the dangerous kind; affirmationFirst picks which of
 * the two buttons createActionButton returns.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AffirmationDialog extends MessageDialog
{
	private final String affirmLabel;
	private final String denyLabel;
	private final boolean affirmationFirst;
	private final boolean dangerous;

	protected Button secondaryButton;

	public AffirmationDialog
	(
		@Nullable final String id,
		final String title,
		final String summary,
		final String detailText,
		final String affirmLabel,
		final String denyLabel,
		final boolean affirmationFirst,
		final boolean dangerous,
		@NotNull final ShellScope scope
	)
	{
		// dangerous chooses the dialog type: warning when true, question otherwise.
		super(dangerous ? MessageDialog.warningType : MessageDialog.questionType, id, title, summary, detailText, scope);
		this.affirmLabel = affirmLabel;
		this.denyLabel = denyLabel;
		this.affirmationFirst = affirmationFirst;
		this.dangerous = dangerous;
	}

	@Override
	protected Button createActionButton(@NotNull final ButtonPanel buttons, @NotNull final MnemonicAssigner mnemonicAssigner)
	{
		// The buttons get ids 8 (affirm), 4 (deny) and -1 (cancel); the cancel button is created
		// with a null mnemonic assigner.
		final Button button = createNamedButton(affirmLabel, 8, ButtonKind.AFFIRMATION, buttons, mnemonicAssigner);
		secondaryButton = createNamedButton(denyLabel, 4, dangerous ? ButtonKind.AFFIRMATION_DANGEROUS : ButtonKind.AFFIRMATION, buttons, mnemonicAssigner);
		createNamedButton(UiStrings.cancelLabel(), -1, ButtonKind.CANCEL, buttons, null);
		// Returns the affirm button when affirmationFirst is true, otherwise the deny button.
		return (affirmationFirst)
			? button
			: secondaryButton;
	}
}

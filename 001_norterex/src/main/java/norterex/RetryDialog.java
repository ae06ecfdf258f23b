/*
 * Warning dialog whose Retry button yields result 2 and whose Exit button yields -1;
 * showRetryDialog continues only on 2.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class RetryDialog extends MessageDialog {
	protected RetryDialog(String title, String question, String reason, @NotNull ShellScope owner) {
		super(MessageDialog.warningType, null, title, question, reason, owner);
	}

	@Override
	protected Button createActionButton(@NotNull ButtonPanel pb, @NotNull MnemonicAssigner mnemonics) {
		final var retry = createNamedButton("Retry", 2, ButtonKind.AFFIRMATION, pb, mnemonics);
		createNamedButton("Exit", -1, ButtonKind.CANCEL, pb, null);
		return retry;
	}
}

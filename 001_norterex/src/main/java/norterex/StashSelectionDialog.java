/*
 * Stash-save dialog whose message field offers completion of names drawn from the given set, which
 * must not be empty.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class StashSelectionDialog extends StashSaveDialog {
	private final Set stashes;

	public StashSelectionDialog(Set stashes, @NotNull WindowPlacementProvider placer, @NotNull ShellScope scope) {
		super("Stash Selection", placer, scope);
		Assertions.assertTrue(stashes.size() > 0);
		this.stashes = stashes;
	}

	@Override
	@NotNull
	protected MultiLineTextField createMessageField(Composite parent) {
		MultiLineTextField messageField = super.createMessageField(parent);
		// The completer reads the same Set instance the caller passed in, through this lambda.
		FileNameCompleter completer = new FileNameCompleter(true, () -> this.stashes);
		completer.attachToText(messageField.getTextWidget());
		return messageField;
	}
}

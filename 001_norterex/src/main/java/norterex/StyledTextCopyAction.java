/*
 * An action that copies the StyledText selection to the clipboard; it is enabled only if text was
 * selected at creation.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;

class StyledTextCopyAction extends Action {

	final StyledText text;

	StyledTextCopyAction(String title, StyledText text) {
		super(title);
		this.text = text;
		setEnabled(text.isTextSelected());
	}

	@Override
	protected void execute() {
		text.copy();
	}

}

/*
 * An action that pastes the clipboard into a StyledText; it sets no enabled state at creation.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;

class PasteAction extends Action {

	final StyledText text;

	PasteAction(String title, StyledText text) {
		super(title);
		this.text = text;
	}

	@Override
	protected void execute() {
		text.paste();
	}

}

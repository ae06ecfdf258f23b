/*
 * An action that cuts the StyledText selection to the clipboard; it is enabled only if text was
 * selected at creation.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;

class CutAction extends Action {

	final StyledText text;

	CutAction(String title, StyledText text) {
		super(title);
		this.text = text;
		setEnabled(text.isTextSelected());
	}

	@Override
	protected void execute() {
		text.cut();
	}

}

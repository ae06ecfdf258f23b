/*
 * Records a Text's selection and character count on focus-out: FocusSelection finds this object
 * under the data key set in the constructor and calls saveState. restoreSelection puts the
 * selection back only when the character count is unchanged.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

/**
 * Preserves the selected text and its caret position of a {@link Text}.
 *
 * @sg.disable-sort-members
 */
public final class FocusLostState
{
	private final Text text;
	private int lastCharCount;
	private Point lastSelection;


	public FocusLostState( Text text )
	{
		this.text = text;
		text.setData( "focusLost.lastState", this );
	}

	public void restoreSelection()
	{
		// Before any saveState, lastSelection is null and nothing is restored.
		final boolean wasNotDirtySinceLastFocusOut =
			lastSelection != null &&
				text.getCharCount() == lastCharCount;
		if ( wasNotDirtySinceLastFocusOut)
		{
			text.setSelection( lastSelection );
		}
	}


	final void saveState()
	{
		lastCharCount = text.getCharCount();
		lastSelection = text.getSelection();
	}

}

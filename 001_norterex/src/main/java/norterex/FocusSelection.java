package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @sg.disable-sort-members
 */
public final class FocusSelection
	implements Listener
{
	/**
	 * An existing selection, where start differs from end, is left as it is.
	 */
	public static void selectAllIfNoSelection( Text text )
	{
		final Point selection = text.getSelection();
		if( selection.x != selection.y )
		{
			// there is already a selection
			return;
		}

		selectAllText( text );
	}

	public static void installFocusListener( Control control )
	{
		// Registered on FocusOut, so the state is saved and the selection prepared when the
		// control loses focus.
		control.addListener( SWT.FocusOut, INSTANCE );
	}

	/**
	 * Set text and selects all, to prepare for user typing a new content in a single action. The selection can be
	 * disabled by preferences.
	 */
	public static void setTextAndSelectAll( @Nullable final String contents, @NotNull final Text editor )
	{
		// Null is shown as empty text.
		final String c = contents!=null ? contents : "";
		// Setting only when different avoids needless modify events.
		if( !editor.getText().equals( c ) )
		{
			editor.setText( c );
		}

		selectAllText( editor );
	}

	public static void setComboText( @Nullable final String content, final Combo c )
	{
		final String value = content != null ? content : "";
		if ( !c.getText().equals( value ) )
		{
			c.setText( value );
		}

		placeCaretInCombo( c );
	}

	/**
	 * Skips the next handled event once; the flag is cleared when used.
	 */
	public static void markIgnoreSelectAll( @NotNull Control control )
	{
		control.setData( IGNORE_SELECT_ALL, Boolean.TRUE );
	}


	private static final Listener INSTANCE = new FocusSelection();

	private static final String IGNORE_SELECT_ALL = "focusLost.ignoreSelectAllOnNextFocusIn";
	/**
	 * Read once at class loading; the default is false on macOS and true elsewhere.
	 */
	private static final boolean selectAllOnFocus = new SelectAllTextPref().setValue( !Platform2.isMacOs() );


	private FocusSelection()
	{
	}


	// Implementation of the Listener interface

	@Override
	public void handleEvent( Event e )
	{
		final Widget widget = e.widget;

		// a flag set by markIgnoreSelectAll skips the selection once
		if ( widget.getData( IGNORE_SELECT_ALL ) == Boolean.TRUE )
		{
			widget.setData( IGNORE_SELECT_ALL, null );
			return;
		}

		if ( widget instanceof Text )
		{
			final Text text = (Text)widget;
			// remember the current selection before it is changed
			final FocusLostState focusData =
				(FocusLostState)text.getData( "focusLost.lastState" );
			if ( focusData != null )
			{
				// Saved before selecting all, so FocusLostState keeps the user's own selection.
				focusData.saveState();
			}

			FocusSelection.selectAllIfNoSelection( text );
		}
		else if ( widget instanceof Combo )
		{
			final Combo combo = (Combo)widget;
			placeCaretInCombo( combo );
		}
	}


	static void selectAllText( Text text )
	{
		if ( ( text.getStyle() & SWT.MULTI ) != 0 )
		{
			// multi-line text keeps its selection
			return;
		}

		if ( selectAllOnFocus )
		{
			text.selectAll();
		}
		else
		{
			// With select-all off, the caret goes to the end of the text.
			text.setSelection( text.getCharCount() );
		}
	}

	static void placeCaretInCombo( Combo c )
	{
		final String content = c.getText();
		final int length = content.length();
		// On Windows a combo of zero width is first given its preferred size before the selection
		// is set.
		if ( Platform2.isWindows() && c.getSize().x == 0 )
		{
			// make sure the combo has a non-zero width before calling setSelection
			c.setSize( Sizes.preferredSize( c ) );
		}
		// Selects all text (0 to length) or puts the caret at the end (length to length).
		c.setSelection( new Point( selectAllOnFocus ? 0 : length, length ) );
	}

}

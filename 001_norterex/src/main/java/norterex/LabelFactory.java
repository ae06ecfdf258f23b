/*
 * Creates SWT labels whose alignment and trailing colon follow two static switches. The switches
 * are read when a label is created, so changing them affects only labels made afterwards. Editor
 * labels also carry their editor as widget data under the key "editor".
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

public final class LabelFactory
{

// Class members
	private static boolean autoColon;
	private static boolean rightAligned;

	public static Label createLabel( String text, @NotNull Composite parent ){
		return newLabel( text, parent, true );
	}

	public static Label createEditorLabel( String text, Editor editor, Composite parent, boolean tanslate ){
		Label label = newLabel( text, parent, tanslate );
		label.setData( "editor", editor );
		return label;
	}

	public static void setAutoColon( boolean enabled ){
		autoColon = enabled;
	}

	public static void setRightAligned( boolean enabled ){
		rightAligned = enabled;
	}

/*==================================================================================================
|	Auxiliary methods
|=================================================================================================*/
	/**
	 * Returns label text with optional colon after.
	 *
	 * @param text - the text to process
	 * @return the non undefined text
	 */
	public static String withColon( String text ){
		if( text==null ) return "";
		// Example with autoColon on: "Name" becomes "Name:", "Name:" stays as it is, and text that
		// trimToNull turns into null is returned unchanged.
		if( autoColon && !text.endsWith(":") && StringUtils.trimToNull(text)!=null ) return text + ":";
		return text;
	}

	private static Label newLabel( String text, @NotNull Composite parent, boolean tanslate ){
		Label label = new Label( parent, rightAligned ? SWT.RIGHT : SWT.LEFT );
		DisplayManager.getDispatcher().register( label );

		// Translation happens before the colon is appended, so the colon never takes part in the
		// lookup.
		if( tanslate ) text = Localization.translateRequired( text, ComponentKind.editor, parent );
		label.setText( withColon( text ) );
		return label;
	}
}

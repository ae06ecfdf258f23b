/*
 * Builds a path field that can open a file chooser, backed either by a text field or by an
 * editable combo. Each factory creates the editor, installs a drop target on its control and wraps
 * the editor in the field. It then attaches path proposals, which need the field's settings owner,
 * so the field has to exist first. Choosing delegates to the FileDialogLauncher passed in.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileChooserField
extends ChooserField
{
	private final FileDialogLauncher dialog;

/*==================================================================================================
|  Class native methods
|=================================================================================================*/
	public static FileChooserField createTextChooser( @NotNull String label, @NotNull FileDialogLauncher dialog, @NotNull ShellScope conflictHandler, @NotNull Composite parent ){
		TextField editor = TextField.create( label, parent );
		// The width is given in characters, 30 here.
		editor.setWidthChars( 30 );

		Text text = editor.getTextControl();
		// Text drops accept regular files only.
		PathDropTarget.installTextDrop( text );

		FileChooserField field = new FileChooserField( editor, dialog, conflictHandler, parent );
		new PathProposalProvider( field.getSettingsOwner(), false ).attachToText( text );
		return field;
	}

	public static FileChooserField createComboChooser( @Nullable String label, @NotNull FileDialogLauncher dialog, @NotNull ShellScope conflictHandler, @NotNull Composite parent ){
		EditableComboField editor = new EditableComboField( label, parent );
		// At most 30 items are visible in the opened list.
		editor.setVisibleItemCount( 30 );

		Combo combo = editor.getCombo();
		// Combo drops accept directories only, unlike the text variant.
		PathDropTarget.installComboDrop( combo );

		FileChooserField field = new FileChooserField( editor, dialog, conflictHandler, parent );
		new PathProposalProvider( field.getSettingsOwner(), false ).attachToCombo( combo );
		return field;
	}

	private FileChooserField( @NotNull ValueEditor editor, @NotNull FileDialogLauncher dialog, @NotNull ShellScope handler, @NotNull Composite parent ){ super( editor, "Open file chooser.", handler, true, parent );
		this.dialog = dialog;
	}

	/**
	 * The text field of a chooser made by createTextChooser.
	 */
	@NotNull
	public TextField getTextInput(){
		return (TextField)getEditor();
	}

/*==================================================================================================
|  Class overridden methods
|=================================================================================================*/
	@Override
	protected void choose( @Nullable Path editedValue, @NotNull ShellScope conflictHandler, @NotNull Consumer consumer ){
		// The launcher wraps the consumer so that a cancelled dialog, or one with no parent shell,
		// reports nothing to it.
		dialog.choose( editedValue, conflictHandler, consumer );
	}
}

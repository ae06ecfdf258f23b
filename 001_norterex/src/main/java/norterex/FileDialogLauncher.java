/*
 * Shows an SWT open or save file dialog and passes the chosen path on, optionally through a
 * confirmation step. The factories fix the mode, filter, title and confirmer. choose adapts a
 * plain Consumer and calls showDialog, which reads the parent shell from the ShellScope, prepares
 * the filters and start folder, and opens the dialog. It then records the chosen file's folder in
 * DirectoryChooser for the next dialog. Cancellation or a missing shell ends in
 * callback.onComplete instead of accept.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileDialogLauncher
{
// Class members
	private static final Logger2 log = Log.getLogger( "q.fileDialog" );

/*==================================================================================================
|  Instance members
|#################################################################################################*/
	private final KeyedItem filter;
	private final boolean saveMode;
	private final String title;
	private final PathOperation confirmer;

/*==================================================================================================
|  Class native section
|#################################################################################################*/
	/**
	 * @param title - if null is provided, the default will be used
	 */
	@NotNull
	public static FileDialogLauncher forOpening( @Nullable KeyedItem filter, @Nullable PathOperation confirmer, @Nullable String title ){
		return new FileDialogLauncher( filter, false, title, confirmer );
	}

	@NotNull
	public static FileDialogLauncher forSaving( @Nullable KeyedItem filter, @Nullable PathOperation confirmer, @Nullable String title ){
		return new FileDialogLauncher( filter, true, title, confirmer );
	}

/*==================================================================================================
|  Instance native section
|#################################################################################################*/
	private FileDialogLauncher( @Nullable KeyedItem filter, boolean saveMode, @Nullable String title, @Nullable PathOperation confirmer ){
		this.filter = filter;
		this.saveMode = saveMode;
		// A null title falls back to the save or open default, matching the mode.
		this.title = title!=null ? title : saveMode ? UiStrings.saveFileTitle() : UiStrings.openFileTitle();
		this.confirmer = confirmer;
	}

	/**
	 * Shows a chooser dialog, lets confirming the selected path and finally reports the latter back.
	 *
	 * @param editedValue - the value to be edited or null
	 * @param conflictHandler - provides the parent shell for the dialog
	 * @param consumer - reports the chosen file path
	 */
	public void choose( @Nullable Path editedValue, @NotNull ShellScope conflictHandler, Consumer consumer ){
		showDialog( editedValue, conflictHandler, new PathConsumerAdapter( this, consumer ) );
	}

/*==================================================================================================
|  Auxiliary methods
|#################################################################################################*/
	void showDialog( @Nullable Path editedValue, @NotNull ShellScope conflictHandler, StreamingCallback callback ){
		Shell parent = conflictHandler.getShell();
		// Without a parent shell no dialog is shown, and the callback is completed without a path.
		if( parent==null ){
			callback.onComplete();
			return;
		}

		log.info( "Showing file dialog '" + title + "'" );

		// Batching stays on only while the modal dialog is open; the finally block turns it off
		// even when opening throws.
		BaseDialog.setBatching( true );
		Path value;
		try{
			int flags = SWT.PRIMARY_MODAL | (saveMode ? SWT.SAVE : SWT.OPEN);
			FileDialog dialog = new FileDialog( parent, flags );
			dialog.setText( title );

			if( filter!=null ){
				String ext = filter.getKey();
				String name = filter.getName();

				// A filter that already matches everything is offered alone. Any other filter,
				// e.g. "*.txt", gets an extra "All files" entry that uses "*.*" on Windows and "*"
				// elsewhere.
				if( ext.equals("*.*") || ext.equals("*") ){
					dialog.setFilterExtensions( new String[]{ ext } );
					dialog.setFilterNames( new String[]{ name } );
				}else{
					dialog.setFilterExtensions( new String[]{ ext, Platform2.isWindows() ? "*.*" : "*" } );
					dialog.setFilterNames( new String[]{ name, "All files" } );
				}
			}

			// The dialog starts in the edited file's folder, or else in the last used folder, as
			// resolved by findExistingDirectoryAncestor; a null result leaves SWT's default.
			Path path = FileUtils2.findExistingDirectoryAncestor( editedValue!=null ? editedValue.getParent() : DirectoryChooser.getLastDirectory() );
			if( path!=null ) dialog.setFilterPath( PathUtils.getAbsolutePath( path ) );

			if( editedValue!=null ) dialog.setFileName( PathUtils.getName( editedValue ) );
			// In save mode SWT asks for confirmation before overwriting an existing file.
			dialog.setOverwrite( saveMode );

			// open returns null on cancel, which yields a null value.
			value = PathUtils.toPathOrNull( dialog.open() );
		}finally{
			BaseDialog.setBatching( false );
		}

		log.info( "Showed file dialog '" + title + "': " + value );

		if( value==null ){
			callback.onComplete();
			return;
		}

		DirectoryChooser.setLastDirectory( value.getParent() );

		final Path selected = value;
		final ShellScope eventHandler = conflictHandler;
		// Without a confirmer the path goes straight to the callback; otherwise the confirmer
		// decides through ConfirmationCallback.
		if( confirmer==null ){
			callback.accept( selected );
		}else confirmer.process( selected, false, conflictHandler,
			new ConfirmationCallback( this, callback, selected, eventHandler )
		);
	}
}

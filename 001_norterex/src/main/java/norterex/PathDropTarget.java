/*
 * Base for SWT drop handlers that accept a single dropped file system path. The constructor
 * registers the instance as drop listener on the control for file transfers. The drag callbacks
 * refuse other data types, and drop filters the payload by count, parseability and kind before
 * calling the subclass's accept. Each static installer picks which kinds of path its target takes.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

public abstract class PathDropTarget
extends DropTargetAdapter
{
	private final boolean acceptFiles;
	private final boolean acceptDirs;

	protected abstract void accept( @NotNull Path path );

	/**
	 * Text fields set up through installTextDrop take regular files only, while installDirDrop and
	 * installComboDrop take directories only.
	 */
	public static void installTextDrop( Text text ){
		new TextDropTarget( text, true, false );
	}

	public static void installDirDrop( Text text ){
		new TextDropTarget( text, false, true );
	}

	public static void installComboDrop( Combo combo ){
		new ComboDropTarget( combo, false, true );
	}

/*==================================================================================================
|  Instance native section
|#################################################################################################*/
	protected PathDropTarget( Control control, boolean acceptFiles, boolean acceptDirectories ){
		// A target must accept at least one kind of path, or no drop could ever succeed.
		Assertions.check( acceptFiles || acceptDirectories );
		this.acceptFiles = acceptFiles;
		this.acceptDirs = acceptDirectories;

		DropTarget target = new DropTarget( control, DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK );
		target.setTransfer( new Transfer[]{ FileTransfer.getInstance() } );
		target.addDropListener( this );
	}

/*==================================================================================================
|  Instance overridden methods
|=================================================================================================*/
	@Override
	public void dragEnter( DropTargetEvent event ){
		// Setting DROP_NONE shows the drag as refused when it carries anything other than file
		// names.
		if( !FileTransfer.getInstance().isSupportedType( event.currentDataType ) ) event.detail = DND.DROP_NONE;
	}

	@Override
	public void dragOperationChanged( DropTargetEvent event ){
		if( FileTransfer.getInstance().isSupportedType( event.currentDataType ) ) return;
		event.detail = DND.DROP_NONE;
	}

	@Override
	public void drop( DropTargetEvent event ){
		if( !FileTransfer.getInstance().isSupportedType( event.currentDataType ) ) return;

		String[] names = (String[]) event.data;
		// Dropping several items at once does nothing; only a single path is taken.
		if( names==null || names.length != 1 ) return;

		Path path = PathUtils.toPathOrNull( names[0] );
		if( path==null ) return;
		if( !isAccepted( path ) ) return;

		accept( path );
	}

/*==================================================================================================
|  Instance own methods
|#################################################################################################*/
	private boolean isAccepted( Path file ){
		// Directories depend on acceptDirs and regular files on acceptFiles; any other path, such
		// as one that does not exist, is rejected.
		if( PathUtils.isDirectory( file ) ) return acceptDirs;
		return PathUtils.isRegularFile( file ) && acceptFiles;
	}
}

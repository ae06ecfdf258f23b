package norterex;

import java.nio.file.Path;

/**
 * Answer of the confirmer for a chosen path: a confirmed path is reported, a declined one (e.g. no
 * overwrite) opens the file dialog again on that path.
 */
class ConfirmationCallback extends BooleanDispatcher {
	final FileDialogLauncher launcher;
	final StreamingCallback callback;
	final Path selected;
	final ShellScope conflictHandler;

	ConfirmationCallback( FileDialogLauncher launcher, StreamingCallback callback, Path selected, ShellScope conflictHandler ){
		this.launcher = launcher;
		this.callback = callback;
		this.selected = selected;
		this.conflictHandler = conflictHandler;
	}

	@Override
	public void onEnabled(){
		callback.accept( selected );
	}

	@Override
	public void onDisabled(){
		launcher.showDialog( selected, conflictHandler, callback );
	}
}

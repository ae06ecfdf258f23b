/*
 * Opens a system directory dialog on the SWT thread and passes the chosen path to a callback. The
 * last chosen directory is kept in a static field and serves as the start directory when none is
 * given. Cancelling, or having no shell, skips the callback.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DirectoryChooser
{
	private static final Logger2 log = Log.getLogger("q.directoryDialog");
	private static Path lastDirectory;

	public static void show
	(
		@Nullable final Path startDirectory,
		@NotNull final String message,
		final ShellScope scope,
		final Consumer<Path> callback
	)
	{
		show(startDirectory, UiStrings.selectDirectoryTitle(), message, scope, callback);
	}

	public static void show
	(
		@Nullable Path startDirectory,
		@NotNull final String title,
		@NotNull final String message,
		final ShellScope scope,
		final Consumer<Path> callback
	)
	{
		DisplayManager.checkSwtThread();
		// A null start falls back to the previously chosen directory, which may itself be null.
		if (startDirectory == null)
		{
			startDirectory = lastDirectory;
		}
		final Shell shell = scope.getShell();
		// Without a shell the method returns quietly, and the callback is never called.
		if (shell == null)
		{
			return;
		}
		Assertions.check(!shell.isDisposed());

		// Batching is switched on around the dialog; the finally block turns it off again even if
		// opening the dialog throws.
		BaseDialog.setBatching(true);
		log.info("Showing directory dialog '" + title + "'");
		final Path path;
		try
		{
			DirectoryDialog dialog = new DirectoryDialog(shell, SWT.SHEET | SWT.PRIMARY_MODAL);
			dialog.setText(title);
			dialog.setMessage(message);
			// Starts at the nearest existing ancestor of the start directory, so a deleted
			// subfolder still opens its surviving parent.
			final Path initPath = FileUtils2.findExistingDirectoryAncestor(startDirectory);
			if (initPath != null)
			{
				dialog.setFilterPath(PathUtils.getAbsolutePath(initPath));
			}
			final String chosenPathTxt = dialog.open();
			path = PathUtils.toPathOrNull(chosenPathTxt);
		}
		finally
		{
			BaseDialog.setBatching(false);
		}
		log.info("Showed directory dialog '" + title + "': " + path);
		// A cancelled dialog yields null: the remembered directory stays as it was and the
		// callback is not run.
		if (path == null)
		{
			return;
		}
		lastDirectory = path;
		callback.accept(path);
	}

	public static Path getLastDirectory()
	{
		return lastDirectory;
	}

	public static void setLastDirectory(final Path lastDirectory)
	{
		DirectoryChooser.lastDirectory = lastDirectory;
	}
}

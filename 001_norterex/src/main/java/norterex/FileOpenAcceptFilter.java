/*
 * Checks a path chosen for opening before it is accepted. The tests run in order: it must exist,
 * must not be a directory, and must be readable. Only a path passing all three calls onEnabled at
 * once. The first failure shows its warning, and once that warning is closed the callback gets
 * onDisabled, whatever the dialog reports.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class FileOpenAcceptFilter implements PathOperation
{
	private final String name;

	public FileOpenAcceptFilter(@NotNull final String name)
	{
		this.name = name;
	}

	@Override
	public void process(@NotNull final Path target, final boolean overwriteExisting, @NotNull final ShellScope scope, @NotNull final BooleanDispatcher callback)
	{
		if (!PathUtils.exists(target))
		{
			showWarning(callback, MessageDialog2.warn("qFileOpenAcceptFilterNotExists", name, "The file '" + PathUtils.getName(target) + "' does not exist.", "Please choose an existing one.", false, scope));
		}
		else if (PathUtils.isDirectory(target))
		{
			showWarning(callback, MessageDialog2.warn("qFileOpenAcceptFilterNoFile", name, "The selected '" + PathUtils.getName(target) + "' is no file.", "Please choose a file.", false, scope));
		}
		else if (!Files.isReadable(target))
		{
			showWarning(callback, MessageDialog2.warn("qFileOpenAcceptFilterNotReadable", name, "The file '" + PathUtils.getName(target) + "' isn't readable.", "Please check the file system permissions.", false, scope));
		}
		else
		{
			callback.onEnabled();
		}
	}

	private void showWarning(final BooleanDispatcher acceptFilterCallback, final BaseDialog warning)
	{
		// The dialog's result value is ignored; closing the warning always rejects the path.
		warning.show(value -> acceptFilterCallback.onDisabled());
	}
}

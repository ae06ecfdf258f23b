/*
 * Checks a path chosen for saving, asking the user through dialogs before the callback gets its
 * answer. A directory target is rejected with a warning. If the parent folder exists, the path is
 * accepted at once unless overwriteExisting asks for an overwrite confirmation. A missing parent
 * folder starts a dialog offering to create it, with DirectoryCreateTask handling the answer.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class FileSaveAcceptFilter implements PathOperation
{
	public static PathOperation create(final String name)
	{
		return new FileSaveAcceptFilter(name);
	}

	public static void confirmOverwrite(final Path file, final String name, final ShellScope scope, final BooleanDispatcher callback)
	{
		// A file that doesn't exist needs no confirmation and is accepted immediately.
		if (!Files.exists(file))
		{
			callback.onEnabled();
		}
		else
		{
			new OptionDialog(
				"qFileSaveAcceptFilterOverwrite",
				name,
				"The file \"" + PathUtils.getName(file) + "\" already exists. Do you want to overwrite it?",
				"To save to a different file, click 'Cancel'.",
				"Overwrite",
				true,
				scope
			).show(new DelegatingCallback(callback));
		}
	}

	final String name;

	private FileSaveAcceptFilter(@NotNull final String name)
	{
		this.name = name;
	}

	@Override
	public void process(@NotNull final Path target, final boolean overwriteExisting, @NotNull final ShellScope scope, @NotNull final BooleanDispatcher callback)
	{
		// Made absolute so getParent is not null: the relative path "a.txt" has no parent, but its
		// absolute form does.
		final Path absoluteTarget = target.toAbsolutePath();
		if (PathUtils.isDirectory(absoluteTarget))
		{
			showWarning(callback, MessageDialog2.warn("qFileSaveAcceptFilterChooseFileNotDirectory", name, "Please choose a file, not a directory.", "", false, scope));
			return;
		}

		final Path parent = absoluteTarget.getParent();
		final boolean exists = Files.exists(parent);
		if (exists)
		{
			// Without overwriteExisting, an existing file is accepted without asking.
			if (!overwriteExisting)
			{
				callback.onEnabled();
			}
			else
			{
				confirmOverwrite(absoluteTarget, name, scope, callback);
			}
		}
		else
		{
			new OptionDialog(
				"qFileSaveAcceptFilterDirectoryNotExists",
				name,
				"The directory \"" + UiStrings.displayPath(parent) + "\" does not exist. Do you want to create it?",
				"To save to a different file, click 'Cancel'.",
				"Create",
				false,
				scope
			).show(new DirectoryCreateTask(this, parent, callback, scope));
		}
	}

	final void showWarning(final BooleanDispatcher acceptFilterCallback, final BaseDialog warning)
	{
		warning.show(value -> acceptFilterCallback.onDisabled());
	}
}

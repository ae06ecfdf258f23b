package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A task to create a directory.
 */
class DirectoryCreateTask extends OptionHandler2
{
	final Path 							directory;
	final BooleanDispatcher             callback;
	final ShellScope						context;
	final FileSaveAcceptFilter          errorHandler;

	/**
	 * A task to create a directory.
	 *
	 * @param directory the directory path to be created
	 * @param callback the callback to be notified about the result
	 * @param errorHandler the error handler
	 * @param context the context
	 */
	DirectoryCreateTask(FileSaveAcceptFilter errorHandler, Path directory, BooleanDispatcher callback, ShellScope context)
	{
		this.errorHandler = errorHandler;
        this.directory = directory;
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected void resetCache()
	{
		try
		{
			// createDirectories also creates missing parents and does not fail when the directory
			// already exists, so only a real I/O failure reaches the warning.
			Files.createDirectories(directory);
		}
		catch (IOException e)
		{
			BaseDialog message = MessageDialog2.warn(
				"qFileSaveAcceptFilterDirectoryCouldNotBeCreated",
				errorHandler.name,
				"The directory \"" + UiStrings.displayPath(directory) + "\" could not be created." ,
				"Maybe you don't have the necessary permissions?",
				false,
				context);

			// The warning takes over notifying the callback, so return here keeps onEnabled from
			// also being signalled for a failed creation.
			errorHandler.showWarning(callback, message);
			return;
		}

		callback.onEnabled();
	}

	@Override
	protected void getValueSynchronized()
	{
		// The other path of this task reports a negative result, so the callback always gets
		// exactly one of onEnabled or onDisabled per run.
		callback.onDisabled();
	}
}

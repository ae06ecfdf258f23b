/*
 * Resolves which Git config file to edit and turns it into a task for the UI thread. With a
 * working copy, the file is "config" inside that repository's admin dir; without one, it is the
 * path of the layer that loadRepoConfig returns for a null repository. A missing file yields a
 * warning dialog task. An existing file yields a read task that reloads the config through
 * reloadHandler and, for a working copy, refreshes its root path when done.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitConfigEditTask implements ConfigTask
{
	private final RepositoryInfo workingCopy;
	private final Path repositoryPath;
	private final EditorContext context;
	private final PathRefreshCallback cache;

	protected GitConfigEditTask(@Nullable RepositoryInfo workingCopy, Path repositoryPath, EditorContext context,
			PathRefreshCallback cache)
	{
		this.workingCopy = workingCopy;
		this.repositoryPath = repositoryPath;
		this.context = context;
		this.cache = cache;
	}

	@Override
	@Nullable
	public EdtTask run(@NotNull RepositoryClientFactory factory, @NotNull ProgressSink listener, @NotNull Flag writer, @NotNull ShellScope handler)
			throws GitException
	{
		// The config context comes from the executable path, not the repository, and is shared by
		// both branches and by the reload handler.
		final ConfigContext configContext = GitExecutable.getConfig(repositoryPath);
		final Path filePath;
		if (workingCopy != null)
		{
			final Path repositoryPath = workingCopy.getRootPath();
			final Path gitDir = GitRepository.requireAdminDir(repositoryPath, configContext.getDir());
			filePath = gitDir.resolve("config");
		}
		else
		{
			final Map<String, String> environment = new HashMap<>(System.getenv());
			GitExecutable.setupEnvironment(repositoryPath, environment);

			final GitConfigLayer repository = GitConfigLayer.loadRepoConfig(null, configContext);
			filePath = repository.getPath();
		}

		// Any path that is not a regular file, such as a directory or a missing path, ends in
		// ConfigNotFoundTask instead of opening the editor.
		if (!Files.isRegularFile(filePath))
		{
			return new ConfigNotFoundTask(filePath);
		}

		// Reloads the config layer for whatever path the read task passes in, built with the same
		// config context as above.
		IoConsumer reloadHandler = new IoConsumer()
		{
			@Override
			public void accept(Object value) throws IOException
			{
				try
				{
					GitConfigLayer.createFor((Path) value, configContext, null, null).reload();
				}
				catch (Exception e)
				{
					// Adapts a config error to the IOException the IoConsumer signature allows,
					// keeping only the message.
					throw new IOException(e.getMessage());
				}
			}
		};

		final Runnable finishTask = new Runnable()
		{
			@Override
			public void run()
			{
				// The global-config case has no repository root to refresh.
				if (workingCopy == null)
					return;

				cache.refresh(workingCopy.getRootPath());
			}
		};

		return FileLoadTask.createReadTask(filePath, Language.GitConfig, context, reloadHandler, finishTask);
	}

	private static class ConfigNotFoundTask implements EdtTask
	{
		private final Path file;

		private ConfigNotFoundTask(Path file)
		{
			this.file = file;
		}

		@Override
		public void runInEdt(@NotNull ShellScope callback)
		{
			// The message shows only the file name, while the explanation shows the full display
			// name.
			final String message = "The file " + PathUtils.getName(file) + " was not found.";
			final String explanation = "The file " + FileNames.toDisplayName(file) + " could not be opened for editing.";
			MessageDialog2.warn(
					"sgGitConfigEditConfigNotFound",
					"Edit Config",
					message,
					explanation,
					false,
					callback
							).show(OptionHandler.NO_OP);
		}
	}
}

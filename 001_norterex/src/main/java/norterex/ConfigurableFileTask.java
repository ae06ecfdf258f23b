/*
 * Base for stoppable tasks bound to one path and one serial queue. Calling reload cancels this
 * task in that queue, and run hands the flag to run2 and always returns null, so no follow-up EDT
 * task is scheduled.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ConfigurableFileTask implements StoppableTask, BranchPathSource {
	private final Path path;
	private final SerialTaskQueue queue;

	@Override
public void reload()
	{
		queue.cancel(this);
	}

	protected ConfigurableFileTask(Path path, SerialTaskQueue queue)
	{
		this.path = path;
		this.queue = queue;
	}

	@Override
	@NotNull
	public Path getPath()
	{
		return this.path;
	}

	@Override
	@Nullable
	public EdtTask run(@NotNull ProgressSink runner, @NotNull Flag progress) throws CancelledException4
	{
		run2(progress);
		return null;
	}

}

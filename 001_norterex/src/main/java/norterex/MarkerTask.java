/*
 * A single-repository operation that packs the repository's refs through the client's pack-refs
 * command and reports progress to the output monitor. It returns null, so no follow-up task is
 * handed back.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MarkerTask extends SingleRepositoryOperation
{
  MarkerTask(RepoTask task, RepoPaths paths)
  {
    super(paths);
  }

  @Override
  @Nullable
  protected EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag cancelled)
    throws GitException
  {
    PackRefsCommand command = client.createPackRefsCommand();
    // Passes true for the command's flag. Failures surface as GitException.
    command.packRefs(true, output.getMonitor());
    return null;
  }
}

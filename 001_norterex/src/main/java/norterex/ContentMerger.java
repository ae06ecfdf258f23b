/*
 * Declares merge operations that, through TextFileSupportProvider, can also create text file
 * support. They resolve a conflict into an optional task, or run an external tool over a
 * repository-to-checksum map with either a refresh callback or an output listener.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ContentMerger extends TextFileSupportProvider
{
  @Nullable
  EdtTask resolve(@NotNull TaskContext context, @NotNull ShellScope scope) throws GitException;

  void runMerge(@NotNull ExternalTool tool, @NotNull Map repositoryWorkspaceMd5map,
                @NotNull ShellScope scope, @NotNull Runnable refreshModelRunnable);

  void runMergeWithFile(@NotNull ExternalTool tool, @NotNull Map repositoryWorkspaceMd5Map,
                                     @NotNull OutputListener outputListener,
                                     @NotNull ShellScope scope);
}

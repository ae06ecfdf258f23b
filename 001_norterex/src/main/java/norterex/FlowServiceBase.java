package norterex;

import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository access shared by the git-flow services: fetch, push and ref updates on one repository.
 */
public interface FlowServiceBase
{
  GitRepository getGitRepository() throws GitStateException;

  void loadCommits(@NotNull Textual textual, @Nullable List list, boolean option, boolean extraOption,
                   @NotNull OutputListener listener, @NotNull ProgressSink progress) throws GitException;

  /**
   * Returns true if any ref was rejected.
   */
  boolean runQuery(@NotNull Textual textual, @NotNull List list, boolean force,
                   @NotNull OutputListener listener, @NotNull ProgressSink progress) throws GitException;

  void updateRefAt(@NotNull CommitRef3 ref, @NotNull Sha1Digest commit, @Nullable String text,
                   @NotNull OutputListener listener) throws GitException;

  void updateRef(@NotNull CommitRef3 ref, @NotNull OutputListener listener) throws GitException;

  void refreshAll() throws GitException;

  Random getRandom();

  @Nullable
  PersonIdent2 getCurrentRef() throws GitStateException;
}

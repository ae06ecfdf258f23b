/*
 * Declares the repository actions that flow code relies on: branch creation, checkout, merging,
 * tagging, publishing, deletion, rebasing and fetching, plus queries on whether flow is enabled,
 * supported and available. executeOperation runs a FlowOperation callback with an output listener
 * and a progress sink, optionally in simulation mode; GitFlowCli wraps its git-flow rebase this
 * way and also calls checkout and getRepository directly. Most actions report through an
 * OutputListener and signal failure with GitException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GitFlowService extends FlowServiceBase {

  /**
   * GitFlowCli.run stores the flow configuration into this repository before git-flow init;
   * failure here surfaces as GitStateException rather than the GitException the other members
   * declare.
   */
  Repository6 getRepository() throws GitStateException;

  boolean isFeatureEnabled() throws GitException;

  boolean isSupported() throws GitException;

  boolean isAvailable() throws GitException;

  void fetch(@NotNull final Textual branch, @NotNull OutputListener listener, @NotNull ProgressSink progressReporter) throws GitException;

  void checkoutBranch(@NotNull final NamedRef2 branch, @Nullable final String prefix,
                       boolean skipTests, boolean createRelease,
                       @NotNull final RepositoryChangeListener listener,
                       @NotNull OutputListener outputListener,
                       ProgressSink progress) throws GitException;

  void addBranch(@NotNull final String name, @Nullable final PersonIdent2 branch,
                       @NotNull OutputListener listener, ProgressSink progressReporter) throws GitException;

  void merge(@NotNull final NamedRef2 branch, final boolean keepBranch, @NotNull final MergeStrategy mergeStrategy,
                         @Nullable String message, @NotNull OutputListener outputListener) throws GitException;

  /**
   * GitFlowCli calls this after deleting a local base branch, to switch to the remote ref that
   * base tracked.
   */
  void checkout(@NotNull final NamedRef2 branch, @NotNull OutputListener outputListener) throws GitException;

  void createBranch(@Nullable NamedRef2 currentBranch, @Nullable Sha1Digest commit, @NotNull NamedRef2 newBranch, boolean pushBranch,
                     @NotNull OutputListener listener, @NotNull ProgressSink progressReporter, @NotNull Flag checkOnly) throws GitException;

  void publishBranch(@NotNull final CommitRef3 branch, @Nullable NamedRef2 selectedBranch,
                                     boolean pushBranches, @NotNull OutputListener listener) throws GitException;

  void deleteBranch(@NotNull final CommitRef3 branch, @NotNull OutputListener outputListener) throws GitException;

  void createTag(@NotNull final String tagVersion, @NotNull final NamedRef2 tagSource,
                        boolean pushTag, @Nullable String message, @NotNull OutputListener outputListener) throws GitException;

  void mergeBranches(@NotNull final CommitRef3 master, @NotNull final CommitRef3 develop, @NotNull OutputListener outputListener) throws GitException;

  void rebaseOnto(@NotNull final CommitRef3 localBranchRef, @NotNull final CommitRef3 remoteBaseRef,
                                @Nullable String uuid, @NotNull OutputListener outputListener) throws GitException;

  /**
   *  Execute or simulate a GitFlow operation.
   *
   * @param operation Operation to execute.
   * @param detailMessage Text for progress listener.
   * @param simulateModifications true: Execute in simulation mode, otherwise execute in normal mode.
   * @param outputListener output listener for git output.
   * @param progressReporter progress reporter for simulated operations.
   * @throws GitException in case of errors during the operation.
   */
  void executeOperation(@NotNull FlowOperation operation, @NotNull String detailMessage, boolean simulateModifications,
                       @NotNull OutputListener outputListener, @NotNull ProgressSink progressReporter,
                       @NotNull GlobalStashSettingsProvider stashSettingsProvider, @NotNull ShellScope shellScope) throws GitException;

  void refresh(@NotNull RepositoryChangeListener branchListener, @NotNull OutputListener outputListener) throws GitException;

}

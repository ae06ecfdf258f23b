/*
 * Carries out flow steps by running an external git-flow command through
 * RepositoryClient.createFlowCommand rather than editing refs itself. Each override builds an
 * argument list of a verb, flags mapped from its boolean parameters and a short branch name, then
 * hands it to runGitFlow under the feature, hotfix, release, support or init subcommand. Start
 * operations return a ref made of the configured prefix plus the given name, and finish operations
 * turn full refs back into short names with stripPrefix. Every command failure passes through
 * translateError.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitFlowCli extends FlowOperations {

  /**
   * Built once when the class is initialized, so the address returned by GitUser.getAuthorEmail()
   * at that moment is fixed in every later error using this text.
   */
  private static final String MISSING_GIT_FLOW_MESSAGE =
    "Git-Flow seems not to be present in your system. " +
      "Consider to switch to " + GitUser.getAuthorEmail() + "'s internal Git-Flow implementation in the Preferences.";

  private final GitFlowConfig config;
  private final RepositoryClient gitContext;
  private final GitFlowService flowOperations;

  public GitFlowCli(@NotNull GitFlowConfig config,
                    @NotNull RepositoryClient gitContext,
                    @NotNull GitFlowService flowOperations) {

    super(config, flowOperations, false);
    this.config = config;
    this.gitContext = gitContext;
    this.flowOperations = flowOperations;
  }

  /**
   * Runs feature start; base is read only when AVH_VERSION_PROP is true, otherwise the command
   * receives just the name and base has no effect.
   */
  @Override
  protected CommitRef3 createBranch(@NotNull final String name,
                                    @Nullable final CommitRef3 base,
                                    BranchComparator comparator,
                                    @NotNull RepositoryChangeListener listener,
                                    @NotNull OutputListener outputListener) throws GitException {
    List<String> args = new ArrayList<>();
    args.add("start");
    args.add(name);
    if (base != null && GitFlowConfig.AVH_VERSION_PROP.getValueSynchronized()) {
      args.add(base.getNameWithoutRemote());
    }
    runGitFlow("feature", args, outputListener);
    // The ref is derived, not read back from the repository: with a feature prefix of feature/ and
    // name login the result is branchRef("feature/login").
    return CommitRef3.branchRef(config.getFeaturePrefix() + name);
  }

  @Override
  protected void finishBranch(@NotNull final CommitRef3 branch,
                              @Nullable String message,
                              @NotNull final FinishMode mode,
                              boolean tag,
                              boolean fetch,
                              @NotNull BranchComparator comparator,
                              @NotNull RepositoryChangeListener listener,
                              @NotNull OutputListener outputListener) throws GitException {
    // Callers must pass no message, since this command line has no place to carry one.
    Assertions.assertTrue(message == null);

    List<String> args = new ArrayList<>();
    args.add("finish");
    if (fetch) {
      args.add("-F");
    }
    // MERGE adds no flag; only REBASE and SQUASH add -r or -S.
    if (mode == FinishMode.REBASE) {
      args.add("-r");
    } else if (mode == FinishMode.SQUASH) {
      args.add("-S");
    }
    if (!tag) {
      args.add("-k");
    }
    // The short name goes last; stripPrefix throws before any command runs if the branch lacks the
    // feature prefix.
    args.add(stripPrefix(branch, config.getFeaturePrefix()));
    runGitFlow("feature", args, outputListener);
  }

  @Override
  protected void finishBranchWithMerge(@NotNull final CommitRef3 branch,
                                       boolean tag,
                                       boolean fetch,
                                       @NotNull final BranchComparator comparator,
                                       final DivergedBaseHandler divergedHandler,
                                       @Nullable GlobalStashSettingsProvider stashSettingsProvider,
                                       @NotNull final RepositoryChangeListener listener,
                                       @NotNull OutputListener outputListener, @Nullable ShellScope shellScope) throws GitException {
    // Created before the pushes and the base deletion below, and shared by both checkDiverged
    // calls.
    final BranchDivergenceChecker divergenceChecker = createDivergenceChecker();
    // Only fetch set to true is accepted; the flag adds nothing to the arguments on this path.
    Assertions.assertTrue(fetch);

    // When tag is set, branch and base are first pushed to the base's remote, then both are
    // checked for divergence, and if the base tracks a remote branch the local base is deleted and
    // the tracked ref checked out, all before the rebase runs.
    if (tag) {
      CommitRef3 baseRef = findBase(branch, config.getDevelopRef(), "feature");
      Textual remote = findRemote(new CommitRef3[]{baseRef});
      pushBranch(branch, remote, outputListener);
      pushBranch(baseRef, remote, outputListener);
      checkDiverged(baseRef, true, comparator, divergenceChecker, outputListener);
      checkDiverged(branch, true, comparator, divergenceChecker, outputListener);
      final CommitRef3 baseRemoteRef = findTrackedBranch(baseRef);
      if (baseRemoteRef != null) {
        deleteBranch(baseRef, false, listener, outputListener);
        flowOperations.checkout(baseRemoteRef, outputListener);
      }
    }

    // The anonymous operation uses the outputListener passed to runOperation, which shadows the
    // method parameter, and runs feature rebase on the short name; executeOperation gets true for
    // simulateModifications and ProgressSink.NONE.
    flowOperations.executeOperation(new FlowOperation() {
      @Override
      public void runOperation(OutputListener outputListener, ProgressSink progressSink) throws GitException {
        List<String> args = new ArrayList<>();
        args.add("rebase");
        args.add(stripPrefix(branch, config.getFeaturePrefix()));
        runGitFlow("feature", args, outputListener);
      }
    }, "Rebase", true, outputListener, ProgressSink.NONE, stashSettingsProvider, shellScope);
  }

  /**
   * Same argument shape as createBranch, but under the hotfix subcommand and returning a ref built
   * from the hotfix prefix.
   */
  @Override
  protected CommitRef3 createBranchOrNot(@NotNull String name,
                                         @Nullable CommitRef3 base,
                                         boolean createDevelopBranchFirst,
                                         @NotNull BranchComparator comparator,
                                         @NotNull RepositoryChangeListener listener,
                                         @NotNull OutputListener outputListener) throws GitException {
    List<String> args = new ArrayList<>();
    args.add("start");
    args.add(name);
    if (base != null && GitFlowConfig.AVH_VERSION_PROP.getValueSynchronized()) {
      args.add(base.getNameWithoutRemote());
    }
    runGitFlow("hotfix", args, outputListener);
    return CommitRef3.branchRef(config.getHotfixPrefix() + name);
  }

  @Override
  protected void finishWithRebase(@NotNull CommitRef3 branch,
                                  boolean fetch,
                                  boolean fastForward,
                                  @Nullable CommitRef3 base,
                                  boolean pushTags,
                                  boolean preserveMerges,
                                  boolean tag,
                                  @Nullable final String message,
                                  @NotNull BranchComparator comparator,
                                  @NotNull TagOverwritePolicy overwritePolicy,
                                  @NotNull RepositoryChangeListener listener,
                                  @NotNull OutputListener outputListener) throws GitException {
    // Hotfix finish flags: fetch adds -F, preserveMerges -p, pushTags false -k, tag false -b,
    // fastForward false -n; fetch true with every other flag false gives finish -F -k -b -n and
    // then the short name.
    List<String> args = new ArrayList<>();
    args.add("finish");
    if (fetch) {
      args.add("-F");
    }
    if (preserveMerges) {
      args.add("-p");
    }
    if (!pushTags) {
      args.add("-k");
    }
    if (!tag) {
      args.add("-b");
    }
    if (!fastForward) {
      args.add("-n");
    }
    // A message travels as a file written by CommitCommand.writeMessageFile, whose absolute path
    // follows -f.
    Path messageFile = null;
    if (message != null) {
      args.add("-f");
      messageFile = CommitCommand.writeMessageFile(message, gitContext.getRefs());
      args.add(PathUtils.getAbsolutePath(messageFile));
    }
    args.add(stripPrefix(branch, config.getHotfixPrefix()));
    // The finally block deletes the message file whether the command succeeds or throws.
    try {
      runGitFlow("hotfix", args, outputListener);
    } finally {
      if (messageFile != null) {
        CommitCommand.deleteMessageFile(messageFile);
      }
    }
  }

  @Override
  public void run(boolean force, @NotNull final OutputListener outputListener) throws GitException {
    // The configuration is stored first; if saveTo throws, init --defaults is never started.
    GitFlowConfig.saveTo(config, flowOperations.getRepository());
    List<String> args = new ArrayList<>();
    args.add("--defaults");
    runGitFlow("init", args, outputListener);
  }

  @Override
  protected CommitRef3 startBranch(@NotNull String version,
                                   @Nullable CommitRef3 base,
                                   boolean fetch,
                                   @NotNull BranchComparator comparator,
                                   @NotNull RepositoryChangeListener listener,
                                   @NotNull OutputListener outputListener) throws GitException {
    List<String> args = new ArrayList<>();
    args.add("start");
    // Unlike feature and hotfix start, -F can appear here, placed before the version: fetch true
    // with AVH_VERSION_PROP set and base develop gives start -F 1.4 develop.
    if (fetch) {
      args.add("-F");
    }
    args.add(version);
    if (base != null && GitFlowConfig.AVH_VERSION_PROP.getValueSynchronized()) {
      args.add(base.getNameWithoutRemote());
    }
    runGitFlow("release", args, outputListener);
    return CommitRef3.branchRef(config.getReleasePrefix() + version);
  }

  @Override
  protected void finishWithStrategy(@NotNull CommitRef3 branch,
                                    boolean fetch,
                                    boolean fastForward,
                                    @Nullable CommitRef3 base,
                                    boolean pushTags,
                                    boolean preserveMerges,
                                    @Nullable final String message,
                                    @NotNull MergeStrategy mergeStrategy,
                                    @NotNull BranchComparator comparator,
                                    @NotNull TagOverwritePolicy overwritePolicy,
                                    @NotNull RepositoryChangeListener listener,
                                    @NotNull OutputListener outputListener) throws GitException {
    // Only a null base and NO_FF_MODE are accepted; the release finish built below has no flag for
    // either.
    Assertions.assertTrue(base == null);
    Assertions.assertTrue(mergeStrategy == NO_FF_MODE);

    List<String> args = new ArrayList<>();
    args.add("finish");
    if (fetch) {
      args.add("-F");
    }
    if (preserveMerges) {
      args.add("-p");
    }
    if (!pushTags) {
      args.add("-k");
    }
    if (!fastForward) {
      args.add("-n");
    }
    // As in the hotfix finish, the message is passed as a file that the finally block removes.
    Path messageFile = null;
    if (message != null) {
      args.add("-f");
      messageFile = CommitCommand.writeMessageFile(message, gitContext.getRefs());
      args.add(PathUtils.getAbsolutePath(messageFile));
    }
    args.add(stripPrefix(branch, config.getReleasePrefix()));
    try {
      runGitFlow("release", args, outputListener);
    } finally {
      if (messageFile != null) {
        CommitCommand.deleteMessageFile(messageFile);
      }
    }
  }

  @Override
  protected CommitRef3 createFromTag(@NotNull String version,
                                     @Nullable NamedRef2 start,
                                     boolean fetch,
                                     @NotNull RepositoryChangeListener listener,
                                     @NotNull OutputListener outputListener) throws GitException {
    List<String> args = new ArrayList<>();
    args.add("start");
    if (fetch) {
      args.add("-F");
    }
    args.add(version);
    // A base argument is always passed: the start ref's name when it is a CommitRef3 and
    // AVH_VERSION_PROP is true, otherwise the configured master branch, which also covers a null
    // start.
    if (start instanceof CommitRef3 && GitFlowConfig.AVH_VERSION_PROP.getValueSynchronized()) {
      CommitRef3 base = (CommitRef3) start;
      args.add(base.getNameWithoutRemote());
    } else {
      args.add(config.getMasterBranch());
    }
    runGitFlow("support", args, outputListener);
    return CommitRef3.branchRef(config.getSupportPrefix() + version);
  }

  /**
   * Every git-flow invocation in this class goes through here, so each command error is checked by
   * translateError first.
   */
  private void runGitFlow(String cmd, List args, @NotNull OutputListener outputListener) throws GitException {
    try {
      gitContext.createFlowCommand().runFlow(cmd, args, outputListener);
    } catch (GitException ex) {
      throw translateError(ex);
    }
  }

  /**
   * A null version leads to the throw below, whose GitException is itself caught by the handler
   * that follows; that handler, also reached when the version lookup fails, logs and returns a new
   * wrapper carrying MISSING_GIT_FLOW_MESSAGE. Only a detected version lets the original error
   * through unchanged.
   */
  private GitException translateError(GitException ex) {
    try {
      // No Git-Flow version available: report Git-Flow as missing
      String version = FlowCommand.getFlowVersion(gitContext.getGitExecutable());
      if (version == null) {
        OperationsLog.e(ex.getMessage(), ex);
        throw new GitException(ex, "Could not invoke Git-Flow.", MISSING_GIT_FLOW_MESSAGE);
      }
    } catch (GitException e) {
      OperationsLog.e(ex.getMessage(), ex);
      OperationsLog.e(e.getMessage(), ex);
      return new GitException(ex, "Could not invoke Git-Flow.", MISSING_GIT_FLOW_MESSAGE);
    }
    return ex;
  }

  /**
   * Turns a full ref into the short name git-flow takes, adding a trailing slash to the prefix if
   * absent: prefix hotfix with branch hotfix/1.2 gives 1.2, while release/1.2 with the same prefix
   * throws.
   */
  @NotNull
  private static String stripPrefix(@NotNull final CommitRef3 branchName, @NotNull String prefix) throws GitException {
    if (!prefix.endsWith("/")) {
      prefix += "/";
    }
    String name = branchName.getNameWithoutRemote();
    if (!name.startsWith(prefix)) {
      throw new GitException("Branch '" + name + "' does not start with expected prefix '" + prefix + "'");
    }
    String result = name.substring(prefix.length());
    return result;
  }
}

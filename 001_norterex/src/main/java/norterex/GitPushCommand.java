package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper for {@code git push}.
 */
public final class GitPushCommand extends PathCommand {

 private final Repository6 repository;




 public GitPushCommand(
   @NotNull RepoPaths treeData,
   @NotNull GitCommandRunner gitContext,
   @NotNull Repository6 repository
 ) {
  super(treeData, gitContext);
  this.repository = repository;
 }




 public PushResult pushRef(
   @NotNull Textual remote,
   @NotNull CommitRef3 localBranch,
   @NotNull OutputListener messageSink,
   @NotNull ProgressSink progress
 ) throws GitException {
  return executePush(
    remote,
    Collections.singletonList(RefSpecMapping.of(localBranch.getFullName(), localBranch.getFullName(), false).toSpecString()),
    PushMode.off,
    false,
    false,
    null,
    messageSink,
    progress);
 }




 /**
  * Runs push on the given refs with options for force or set-upstream.
  *
  * @param remote       where to push
  * @param refSpecs     refspecs to push; may be {@code null}
  * @param pushMode     push mode
  * @param prune        if remote branches not existent locally should be deleted
  * @param tags         if tags should be pushed
  * @param verify       {@code true} for --verify, {@code false} for --no-verify, {@code null} for the default
  * @param messageSink  output receiver
  * @param progress     progress
  * @return detailed push result
  * @throws GitException
  */
 public PushResult pushWithOptions(
   @NotNull Textual remote,
   @Nullable List<String> refSpecs,
   PushMode pushMode,
   boolean prune,
   boolean tags,
   @Nullable Boolean verify,
   @NotNull OutputListener messageSink,
   ProgressSink progress
 ) throws GitException {
  // Without refspecs git pushes what the remote's push configuration names.
  final List<String> normalRefSpecs = refSpecs != null ? refSpecs : Collections.emptyList();
  return executePush(
    remote,
    normalRefSpecs,
    pushMode,
    prune,
    tags,
    verify,
    messageSink,
    progress);
 }




 /**
  * Same as {@link #pushWithOptions}, for refspecs given as {@link RefSpecMapping}.
  */
 public PushResult push(
   @NotNull Textual remote,
   @NotNull List<RefSpecMapping> refSpecs,
   PushMode pushMode,
   boolean prune,
   boolean tags,
   @Nullable Boolean verify,
   @NotNull OutputListener messageSink,
   ProgressSink progress
 ) throws GitException {
  final List<String> specs = new ArrayList<>();
  for (RefSpecMapping refSpec : refSpecs) {
 specs.add(refSpec.toSpecString());
  }
  return pushWithOptions(remote, specs, pushMode, prune, tags, verify, messageSink, progress);
 }




 public PushResult deleteRemoteRef(
   @NotNull Textual remote,
   String ref,
   @NotNull OutputListener messageSink,
   ProgressSink progress
 ) throws GitException {
  final CommitRef3 branchRef = CommitRef3.branchRef(ref);
  final PushFailure result = executePush(remote,
    Collections.singletonList(RefSpecMapping.of("", branchRef.getFullName(), false).toSpecString()),
    PushMode.off,
    false,
    false,
    null,
    messageSink,
    progress);

  if (result.isRejected()) {
 throw new GitException("Could not delete " + ref + " from " + remote.toText() + ".");
  }
  return result;
 }




 private PushFailure executePush(
   Textual remote,
   @NotNull List<String> refSpecs,
   PushMode pushMode,
   boolean prune,
   boolean tags,
   @Nullable Boolean verify,
   OutputListener messageSink,
   ProgressSink progress
 ) throws GitException {
  final CommandLine args = new CommandLine("push");
  // Porcelain output is parsed by PushFailure to tell pushed refs from rejected ones.
  args.add("--porcelain");
  args.add("--progress");

  if (pushMode == PushMode.overwrite) {
 args.add("--force");
  }
  else if (pushMode == PushMode.withLease) {
 args.add("--force-with-lease");
  }

  if (prune) {
 args.add("--prune");
  }

  if (tags) {
 args.add("--tags");
  }

  if (verify != null) {
 if (verify) {
    args.add("--verify");
 }
 else {
    args.add("--no-verify");
 }
  }

  // Submodule check is added only when the repository sets no push.recurseSubmodules, so a
  // configured value is honoured.
  if (repository.getConfig().getValue("push", null, "recurseSubmodules") == null) {
 args.add("--recurse-submodules=check");
  }

  args.add(remote.toText());

  args.addAll(refSpecs);

  final PushFailure failure = new PushFailure(pushMode == PushMode.withLease, messageSink, progress);
  final OutputListener byteSink = LoggingOutputListener.wrapIfEnabled(failure);
  final GitCommandInvocation gitRunner = createRunner(args)
    .setOptions(RemoteFetch.resolveRemoteUrl(repository.getDirectory(), remote, repository.getFileSystem()));
  final int returnCode = gitRunner.execute(new ProcessStreams(byteSink), byteSink);

  // The result depends on both the parsed output and the exit code.
  return failure.checkResult(returnCode);
 }
}

package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command for merging branches.
 */
public class MergeCommand extends PathCommand {

 /**
  * Read once when the class loads; later changes to the property take effect only after restart.
  */
 private static final boolean useShortCommitMessage = new ShortCommitMessageProp().getValueSynchronized();

 private final Repository6 repository;
 @NotNull
 private final TempPathProvider workspace;




 public MergeCommand(
   @NotNull RepoPaths treeData,
   @NotNull GitCommandRunner gitContext,
   @NotNull Repository6 repository,
   @NotNull TempPathProvider workspace
 ) {
  super(treeData, gitContext);
  this.repository = repository;
  this.workspace = workspace;
 }




 /**
  * Merges the current work tree with other commit or branch.
  *
  * @param referenceToMerge  reference to merge
  * @param commit            set to {@code false} to avoid an automatic commit in case of successful merge
  * @param mergeStrategy     merge strategy to determine if fast-forwarding is allowed
  * @param message           optional commit message; ignored for FF
  * @param messageSink       receives the output
  * @throws GitException
  */
 public void merge(
   @NotNull NamedRef2 referenceToMerge,
   final boolean commit,
   @NotNull MergeStrategy mergeStrategy,
   @Nullable String message,
   @NotNull OutputListener messageSink
 )
  throws GitException {
  mergeWithStrategy(referenceToMerge, commit, mergeStrategy, message, null, messageSink);
 }




 /**
  * Merges the current work tree with other commit or branch.
  *
  * @param referenceToMerge  reference to merge
  * @param commit            set to {@code false} to avoid an automatic commit in case of successful merge
  * @param mergeStrategy     merge strategy to determine if fast-forwarding is allowed
  * @param message           optional commit message; ignored for FF
  * @param strategyName      optional strategy name
  * @param messageSink       receives the output
  * @throws GitException
  */
 public void mergeWithStrategy(
   @NotNull NamedRef2 referenceToMerge,
   final boolean commit,
   @NotNull MergeStrategy mergeStrategy,
   @Nullable String message,
   @Nullable String strategyName,
   @NotNull OutputListener messageSink
 )
  throws GitException {
  // A squash merge that commits needs an explicit message.
  Assertions.assertTrue(mergeStrategy != MergeStrategy.SQUASH || !commit || message != null);

  final CommandLine args = new CommandLine("merge");
  if (mergeStrategy == MergeStrategy.SQUASH) {
 // in case of squash merge, default is fast-forward, but no automatic commit
 args.add("--squash");
 // Squash never creates a merge commit, so fast-forward is allowed; only --commit turns on the
 // automatic commit.
 args.add("--ff");
 if (commit) {
    args.add("--commit");
 }
  }
  else {
 // non-squash merge, then set automatic commit
 if (!commit) {
    args.add("--no-commit");
 }
 if (mergeStrategy == MergeStrategy.NO_FF) {
    // tell Git do not fast-forward, even though current commit is an ancestor of commit being pulled
    args.add("--no-ff");
 }
 else {
    // attempt to merge as a fast-forward, fall-back to an actual merge when necessary
    args.add("--ff");
 }
 // refuse to merge unless a fast-forward is possible
 if (mergeStrategy == MergeStrategy.FF_ONLY) {
    // Added after --ff, so fast-forward only wins.
    args.add("--ff-only");
 }
  }

  if (strategyName != null) {
 // explicit merge strategy
 args.add("-s");
 args.add(strategyName);
  }

  if (message != null) {
 args.add("-m");

 String message0 = message;
 // On Windows double quotes are escaped so the message survives the command line as one argument.
 if (Platform2.isWindows()) {
    message0 = message0.replace("\"", "\\\"");
 }

 args.add(message0);
  }
  else if (mergeStrategy != MergeStrategy.FF_ONLY && referenceToMerge instanceof CommitRef3 branchRef && useShortCommitMessage) {
 args.add("-m");
 args.add("Merge branch '" + branchRef.getDisplayName() + "'");
  }

  // The target goes last, after all options.
  args.add(resolveMergeTarget(referenceToMerge));

  // Created before the merge so line endings of the checked-out files can be fixed afterwards.
  final EolCheckout eolCheckout = EolCheckout.createCheckoutFixerWithAttributes(
    isCached(),
    repository,
    getCommandRunner(),
    workspace);

  final GitMessageHandler handler = newMergeHandler(messageSink);
  // Runs with exit code 1 allowed, so conflicts are reported by the merge handler rather than as a
  // runner failure.
  final GitMessageHandler filteredHandler = new GitMessageHandler(handler, null, true);
  createRunner(args).execute(filteredHandler, 1);

  eolCheckout.fixLineEndings(messageSink, ProgressSink.NONE);
 }




 public void fastForward(@NotNull NamedRef2 other, @NotNull OutputListener messageSink) throws GitException {
  final CommandLine args = new CommandLine("merge");
  args.add("--ff");
  args.add("--ff-only");
  args.add(other.getName());

  final EolCheckout eolCheckout = EolCheckout.createCheckoutFixerWithAttributes(
    isCached(),
    repository,
    getCommandRunner(),
    workspace);

  final GitMessageHandler handler = newMergeHandler(messageSink);
  // Exit codes up to 128 are passed to the handler to turn into a message.
  createRunner(args).execute(handler, 128);

  eolCheckout.fixLineEndings(messageSink, ProgressSink.NONE);
 }




 /** Aborts ongoing merge. */
 public void abortMerge(OutputListener messageSink) throws GitException {
  run(CommandLine.create("merge", "--abort"), messageSink);
 }




 /** Merges remote branch into current branch in a subtree strategy. */
 public void mergeSubtree(@NotNull NamedRef2 other, @NotNull OutputListener messageSink) throws GitException {
  final CommandLine args = new CommandLine("merge");
  args.add("-s");
  args.add("subtree");
  args.add(other.getName());

  final GitMessageHandler handler = newMergeHandler(messageSink);
  createRunner(args).execute(handler, 128);
 }




 /**
  * Returns the short branch name if it is unambiguous among local branches, remote branches and tags,
  * otherwise the full reference name.
  */
 private String resolveMergeTarget(NamedRef2 reference) {
  if (reference instanceof CommitRef3 branchRef) {
 final String branchName = branchRef.getDisplayName();
 final List<HeadInfoImpl> localBranches = new ArrayList<>();
 final List<HeadInfoImpl> remoteBranches = new ArrayList<>();
 final List<HeadInfoImpl> tags = new ArrayList<>();
 try {
    RefList.collectRefs(localBranches, remoteBranches, tags, repository.getHandle());
    // Counts the same short name across local branches, remote branches and tags; only exactly one
    // match counts as unique.
    final int numDuplicates = countRefMatches(branchName, localBranches) + countRefMatches(branchName, remoteBranches)
      + countRefMatches(branchName, tags);
    if (numDuplicates == 1) {
       // unique => use name
       return branchName;
    }
 }
 catch (GitException e) {
    // ignore
    log.debug("Could not list refs", e);
 }
 // use full ref name
 return reference.getName();
  }
  else {
 // a tag or so
 return reference.getName();
  }
 }




 private int countRefMatches(String shortName, List<HeadInfoImpl> refs) {
  int numDuplicates = 0;
  for (HeadInfoImpl ref : refs) {
 if (Objects.equals(ref.getRef().getDisplayName(), shortName)) {
    numDuplicates++;
 }
  }
  return numDuplicates;
 }




 private GitMessageHandler newMergeHandler(OutputListener messageSink) {
  return new MergeResultHandler(this, messageSink, null);
 }
}

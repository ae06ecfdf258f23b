/*
 * Creates a merge commit of two commits without touching the current work tree, index or
 * checked-out branch. mergeDetached first needs exactly one merge base. It then runs git
 * read-tree, merge-recursive, write-tree and commit-tree in that order. Each run is given the same
 * environment, which points git at a temporary index file and a temporary work-tree directory
 * under the git dir. The tree id printed by write-tree feeds commit-tree, and the commit id that
 * commit-tree prints is returned. Once both temporary paths exist, they are deleted whether or not
 * a later step fails.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Command for detached merge.
 * <p/>
 * Performs a 3-way-merge in a detached work-tree to avoid any side-effects in the current work-tree or the currently checked-out branch.
 */
public class DetachedMergeCommand extends PathCommand {

 private static final DateFormat dateFormat = DateUtils.wrapDateFormat(
   new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));

 private final Repository6 repository;
 @NotNull
 private final TempPathProvider workspace;




 public DetachedMergeCommand(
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
  * Merges two commits in a detached work-tree/index.
  *
  * @param our          first commit
  * @param their        second commit
  * @param message      message for the new merge commit
  * @param authoredDate authoring date
  * @param messageSink  for merge result
  * @return commit of merge result
  * @throws GitException
  */
 public Sha1Digest mergeDetached(
   @NotNull Sha1Digest our,
   @NotNull Sha1Digest their,
   @NotNull String message,
   @NotNull Date authoredDate,
   @NotNull OutputListener messageSink
 ) throws GitException {
  try {
 // The list obtained for the two commits is used as their merge bases. The merge needs exactly
 // one, so an empty result and a result with several entries both end in a GitException.
 final List<Sha1Digest> bases = RenamePathWalker.listRenames(
   our,
   their,
   repository.getHandle(),
   Flag.NONE);

 if (bases.isEmpty()) {
    throw new GitException("Could not determine merge base for '" + our + "' and '" + their + "'");
 }

 if (bases.size() >= 2) {
    throw new GitException("Could not determine unique merge base for '" + our + "' and '" + their + "'");
 }

 // The temporary index and work tree live in a norterex directory inside the git dir.
 // Files.createTempFile throws if that directory does not exist, and this code does not create it.
 final Path tmpRoot = repository.getGitDir().resolve("norterex");
 final Path indexDir = Files.createTempFile(tmpRoot, "merge", ".index");
 final Path workTreeDir = Files.createTempDirectory(tmpRoot, "merge");
 // The date is formatted once so that the author date and the committer date of the new commit are
 // identical.
 final String date = dateFormat.format(authoredDate);
 try {
    // GIT_INDEX_FILE and GIT_WORK_TREE redirect every git step to the temporary index and work
    // tree, so the repository's own index and files stay untouched.
    final Consumer<Map<String, String>> envConfigurer = env -> {
     env.put("GIT_INDEX_FILE", CommitCommand.toGitPath(indexDir));
     env.put("GIT_WORK_TREE", CommitCommand.toGitPath(workTreeDir));
     env.put("GIT_AUTHOR_DATE", date);
     env.put("GIT_COMMITTER_DATE", date);
    };

    // read our tree into the temporary index
    final CommandLine readTreeArgs = new CommandLine("read-tree");
    readTreeArgs.add(our.toHexString());
    // read-tree loads our commit's tree into the temporary index, so the merge starts from our
    // side.
    createRunner(readTreeArgs).setProgressListener(envConfigurer).execute(new GitMessageHandler(messageSink, null));

    // merge their commit
    final CommandLine mergeArgs = new CommandLine("merge-recursive");
    mergeArgs.add(bases.getFirst().toHexString());
    mergeArgs.add("--");
    mergeArgs.add(our.toHexString());
    mergeArgs.add(their.toHexString());
    // Any nonzero exit code from merge-recursive, such as one caused by conflicts, ends the merge
    // with a GitException before a tree or commit is written.
    final int mergeExitCode = createRunner(mergeArgs).setProgressListener(envConfigurer).execute(new GitMessageHandler(messageSink, null), 1);
    if (mergeExitCode != 0) {
       throw new GitException("Detached merge failed with conflicts");
    }

    // write tree
    final CommandLine writeTreeArgs = new CommandLine("write-tree");
    final ObjectIdReceiver treeHashReceiver = new ObjectIdReceiver(messageSink);
    // write-tree stores the merged index as a tree object; ObjectIdReceiver collects the id git
    // prints, which becomes the tree of the new commit.
    createRunner(writeTreeArgs).setProgressListener(envConfigurer).execute(new GitMessageHandler(treeHashReceiver, null), 1);
    final Sha1Digest treeHash = treeHashReceiver.getObjectId();

    // create commit
    final Path messageFile = CommitCommand.writeMessageFile(message, workspace);
    final CommandLine commitArgs = new CommandLine("commit-tree");
    // The two -p options make our commit the first parent and their commit the second; the message
    // reaches git through the file named after -F.
    commitArgs.add("-p");
    commitArgs.add(our.toHexString());
    commitArgs.add("-p");
    commitArgs.add(their.toHexString());
    commitArgs.add("-F");
    commitArgs.add(CommitCommand.toGitPath(messageFile));
    commitArgs.add(treeHash.toHexString());
    final ObjectIdReceiver commitHashReceiver = new ObjectIdReceiver(messageSink);
    createRunner(commitArgs).setProgressListener(envConfigurer).execute(new GitMessageHandler(commitHashReceiver, null), 1);
    return commitHashReceiver.getObjectId();
 }
 finally {
    FileUtils2.deleteWithRetry(indexDir);
    FileUtils2.deleteDirectory(workTreeDir, false, FileCallbacks.NONE, FileCallbacks.NONE);
 }
  }
  catch (final IOException e) {
 throw new GitException(e);
  }
 }
}

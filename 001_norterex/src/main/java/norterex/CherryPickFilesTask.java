/*
 * Cherry-picks only chosen files of one commit. It builds an auxiliary commit whose parents are
 * the commit's parents and whose tree is the first parent's tree with those files replaced, added
 * or removed as in the commit. runOnRepository cherry-picks that auxiliary commit without
 * committing, refreshes, and sets the merge message from the original commit through
 * CherryPickOperation.cherryPick. It then applies the commit message template.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CherryPickFilesTask extends SingleRepositoryOperation {

  /**
   * Throws for a commit without parents, since there is then no parent tree to start from.
   * Selected paths for which lookupFileEntry gives null are left out of the new tree, so they end
   * up removed relative to the parent.
   */
  @NotNull
  public static Sha1Digest createAuxiliaryCommit(@NotNull Sha1Digest commit, @NotNull Set<? extends FsPath> files, @NotNull GitRepository repository, String info) throws GitException {
    final CommitData commitData = repository.readTree(commit);
    final List<Sha1Digest> parentIds = commitData.getParents();
    if (parentIds.isEmpty()) {
      throw new GitException("Can't convert initial commit.");
    }

    final Map<FsPath, Pair> versions = new HashMap<>();
    for (final FsPath path : files) {
      versions.put(path, GitRepository.lookupFileEntry(path, commitData.getTree(), repository));
    }

    final CommitData parentData = repository.readTree(parentIds.getFirst());
    final TreeWalk treeWalk = repository.newObjectIterator(false, new Sha1Digest[]{parentData.getTree()});
    final TreeBuilder treeBuilder = new TreeBuilder(repository);
    while (treeWalk.next()) {
      final FsPath filePath = FsPath.fromPath(GitPathBytes.decodeUtf8(treeWalk.getPathBytes()));
      // A selected path found in the parent is removed from the map as it is written. Afterwards
      // the map holds only the paths the parent lacks.
      if (versions.containsKey(filePath)) {
        final Pair newVersion = versions.remove(filePath);
        if (newVersion != null) {
          treeBuilder.addEntry(treeWalk.getPathBytes(), (Sha1Digest)newVersion.first, (GitFileMode)newVersion.second);
        }
        continue;
      }

      treeBuilder.addEntry(treeWalk.getPathBytes(), Assertions.requireNotNull(treeWalk.getObjectId(0)), treeWalk.getMode(0));
    }
    // Paths missing from the parent tree are appended in FsPathComparator.hierarchy order.
    // requireNotNull fails if such a path also has no entry in the commit.
    for (final FsPath path : (List<FsPath>) CollectionUtils.sortedCopy(versions.keySet(), FsPathComparator.hierarchy)) {
      final Pair newVersion = Assertions.requireNotNull(versions.remove(path));
      treeBuilder.addEntry(GitPathBytes.toUtf8Bytes(path.toRelativeString()), (Sha1Digest)newVersion.first, (GitFileMode)newVersion.second);
    }

    return repository.writeCommit(treeBuilder.build(),
                                  parentIds,
                                  null,
                                  null,
                                  "Auxiliary commit to " + info + " individual files from " + commit);
  }

  private final Sha1Digest commit;
  private final Set files;
  private final ChangeCallback refresher;
  private final boolean keepSourceRef;

  public CherryPickFilesTask(@NotNull RepoPaths repository, @NotNull Sha1Digest commit, @NotNull List files, @NotNull ChangeCallback refresher) {
    super(repository);

    // At least one file is required. The LinkedHashSet drops duplicates and keeps the given order.
    Assertions.assertTrue(files.size() > 0);

    this.commit = commit;
    this.files = new LinkedHashSet<>(files);
    this.refresher = refresher;
    keepSourceRef = false;
  }

  @Nullable
  @Override
  protected EdtTask runOnRepository(@NotNull TaskContext side, @NotNull RepositoryClient environment, @NotNull CommandOutputSink context, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag monitor) throws GitException {
    LOG.info("Cherry-picking " + side + " (commit=" + commit + ";files=" + files + ")");
    final Repository6 message = environment.openRepository();
    final RepoPaths repository = environment.getRepository();
    try {
      final Sha1Digest auxiliaryCommit = createAuxiliaryCommit(commit, files, message.getHandle(), "cherry-pick");
      // This is read before the pick, so the merge message comes from the original commit rather
      // than the auxiliary one.
      final Commit2 recipientContext = message.getCommit(commit);
      try {
        environment.createCherryPickCommand().cherryPick(Collections.singletonList(auxiliaryCommit), false, false, false, FsPath.ROOT, context.getMonitor());
        refresher.onComplete(repository);
        CherryPickOperation.cherryPick(auxiliaryCommit, recipientContext, keepSourceRef, message);
        CommitMessageTemplate.applyTo(message);
      } catch (DetailedException e) {
        LOG.error(e.getMessage());
      }
    } finally {
      // Listeners are notified even when creating the auxiliary commit throws.
      listener.notifyChanged(side, ChangeType.INFINITY, false);
    }
    return null;
  }

}

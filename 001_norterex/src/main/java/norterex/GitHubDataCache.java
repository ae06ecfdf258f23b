/*
 * Builds GitHub comment data for the hosting layer. buildNodes groups simple activity items into
 * CommitComment lists sorted by date. buildResult places review comments in a PullRequestSnapshot:
 * edited comments are added directly. The rest are matched by parsing each commit's diff against
 * its first parent through CommentDiffHandler, and those left over are added as
 * UnpositionedComment. The PullRequestCache passed in is kept as state and returned by getState.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubDataCache extends HostingDataCache {
  private static final Logger2 LOG = Log.getLogger("norterex.github.log.refresh");
  @NotNull
  private final PullRequestCache state;
  /**
   * The upper bound for each diff, read once when the cache is built; a larger diff causes that
   * commit's comments to be skipped.
   */
  private final int maxDiffSize;

  public GitHubDataCache(@NotNull GitHubConfiguration builder, @NotNull SourceSelection selection, @NotNull LinkCreator linkCreator, @NotNull PullRequestCache state) {
    super(builder, selection, linkCreator);
    this.state = state;
    this.maxDiffSize = DiffCommentAdder.MAX_DIFF_SIZE_PROPERTY.getValue();
  }

  /**
   * Set when an account's token should be re-created, see GitHubRefreshTask.getTokenWarning; the
   * refresher shows it as the status description (see AbstractSyncPanel.refreshAll).
   */
  public void setTokenWarning(@Nullable String tokenWarning) {
    setSearchText(tokenWarning);
  }

  @Override
  @Nullable
  protected Map buildNodes(@NotNull Collection items, Map map, @NotNull LinkCreator linkCreator) {
    Map result = new HashMap();

    for (ActivityItem item : (Collection<ActivityItem>) items) {
      if (item instanceof SimpleActivityItem) {
        // One list per getAuthor() value, created the first time that value is seen.
        List list = (List)result.computeIfAbsent(item.getAuthor(), (Function<Sha1Digest, List>) (sha) -> {
          return new ArrayList();
        });
        GitHubRepository repo = (GitHubRepository)item.getRemote();
        String account = (String)map.get(repo);
        // Every item needs an account for its repository. If one is missing, the whole map is
        // logged and the build stops with a DiffException.
        if (account == null) {
          LOG.error("No repository account found for comment #" + item.getId() + " (" + repo + "), repositoryToAccount=" + map);
          throw new DiffException("No repository account found for " + item.getClass());
        }

        list.add(new CommitComment(item, Assertions.requireNotNull(account), linkCreator));
        // Sorting after each add keeps the list ordered by CommitDateComparator at every step.
        list.sort(CommitDateComparator.INSTANCE);
      }
    }

    return result;
  }

  @Override
  @Nullable
  protected PullRequestSnapshot buildResult(
    @NotNull Collection items, Map paths, @NotNull RepoPaths treeData,
    @NotNull PrioritizedClientEnvironmentFactory factory, @NotNull LinkCreator linkCreator) throws GitException {
    PullRequestSnapshot result = new PullRequestSnapshot();
    CommentMap comments = new CommentMap();

    for (ActivityItem item : (Collection<ActivityItem>) items) {
      if (item instanceof GitHubCommentItem commentItem) {
        Sha1Digest commit = commentItem.getAuthor();
        CommentAnchor anchor = commentItem.getAnchor();
        // An edited comment goes into the result as it is, without a diff lookup, and is not added
        // to the CommentMap.
        if (commentItem.isEdited()) {
          result.add(commit, anchor.getFile(), new HostingBranchNode(commentItem, Assertions.requireNotNull((String)paths.get(item.getRemote())), linkCreator));
          continue;
        }

        // the line position is resolved later from the commit's diff
        comments.addComment(commit, anchor.getFile(), commentItem);
      }
    }

    // A copy of the commit set, so commits can be removed here while the CommentMap keeps its
    // keys.
    Set<Sha1Digest> pending = new HashSet(comments.getCommits());

    while(pending.size() > 0) {
      try {
        // Each pass of the while loop opens its own client environment, and the try block closes
        // it at the end of that pass.
        try (RepositoryClient env = factory.createClientEnvironment2(treeData, 2)) {
          Repository6 repository = env.openRepository();
          WorkTreeCommand workTree = env.createWorkTreeCommand();

          for (Sha1Digest commit : new HashSet<>(pending)) {
            // The commit is removed before it is processed, so a commit that fails below is not
            // retried in a later pass.
            pending.remove(commit);

            CommitData commitData;
            try {
              commitData = repository.getCommit(commit);
            } catch (GitException ex) {
              LOG.warn("Commit comments for " + commit + " could not be processed: " + ex.getMessage());
              continue;
            }

            List<Sha1Digest> parents = commitData.getParents();
            // Only the first parent is used. For a commit without parents this is null, and it is
            // passed to getDiff as is.
            Sha1Digest parent = parents.size() > 0 ? parents.getFirst() : null;

            byte[] diff;
            try {
              diff = workTree.getDiff(commit, parent, this.maxDiffSize);
            } catch (CancelException ex) {
              LOG.warn("Max diff size for " + commit + " vs. " + parent + " exceeded.");
              continue;
            }

            (new PatchReader(new CommentDiffHandler(this, comments, commit, result, paths, linkCreator))).parse(new ByteArrayInputStream(diff));

            // comments whose lines were not found in the diff
            for (FsPath path : comments.getRefs(commit)) {
              for (GitHubCommentItem comment : comments.getAllComments(commit, path)) {
                String account = Assertions.requireNotNull((String)paths.get(comment.getRemote()));
                // Each leftover comment gets its account the same way as the positioned ones; its
                // node reports a length of 0.
                result.add(commit, path, new UnpositionedComment(this, comment, account, linkCreator));
              }
            }

            // Checked after each commit. When a lock holder is reported, break leaves the for
            // loop, the environment is closed, and the while loop starts a new pass on the commits
            // still pending.
            String lockHolder = LockingRepositoryOpener.getLockHolderName(env.openRepository());
            if (lockHolder != null) {
              LOG.debug("GitHub comment collection paused by" + lockHolder);
              break;
            }
          }
        }
      } catch (IOException ex) {
        // An I/O failure when opening or closing the environment is rethrown as GitException,
        // which ends the whole build.
        throw new GitException(ex);
      }
    }

    return result;
  }

  @NotNull
  public PullRequestCache getState() {
    return this.state;
  }
}

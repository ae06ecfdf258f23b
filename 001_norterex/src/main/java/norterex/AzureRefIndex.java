/*
 * Index of Azure DevOps review activity, filled by HostingDataCache through two hooks. buildNodes
 * groups Revision entries into per-commit lists of CommitComment, kept in date order. buildResult
 * turns ExtendedRevision entries into HostingBranchNode threads: top-level entries go into a
 * PullRequestSnapshot and replies are linked under their parents. Both hooks look up each entry's
 * text in contents by its remote key and require that text to be present.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class AzureRefIndex extends HostingDataCache
{
  public AzureRefIndex(@NotNull AzureDevOpsConfig environment, @NotNull SourceSelection selection, @NotNull LinkCreator linkCreator) {
    super(environment, selection, linkCreator);
  }

  @Override
  protected Map buildNodes(@NotNull Collection activities, Map contents, @NotNull LinkCreator linkCreator) {
    Map result = new HashMap<>();

    // Only Revision instances are indexed; other AbstractRevision kinds are dropped.
    for (AbstractRevision value : (Collection<AbstractRevision>) activities) {
      if (value instanceof Revision) {
        Revision comment = (Revision) value;
        // Lists are keyed by the digest from getAuthor, and a new list is created the first time a
        // digest is seen.
        List list = (List) result.computeIfAbsent(comment.getAuthor(), (Function<Sha1Digest, List>) h -> new ArrayList<>());
        String content = (String) contents.get(comment.getRemote());
        list.add(new CommitComment(comment, Assertions.requireNotNull(content), linkCreator));
        // The list is re-sorted after every add, so it always stays in CommitDateComparator order,
        // whatever order the activities arrive in.
        list.sort(CommitDateComparator.INSTANCE);
      }
    }

    return result;
  }

  @Override
  protected PullRequestSnapshot buildResult(@NotNull Collection activities, Map contents, @NotNull RepoPaths tree, @NotNull PrioritizedClientEnvironmentFactory hosts, @NotNull LinkCreator linkCreator) {
    PullRequestSnapshot result = new PullRequestSnapshot();
    Map items = new HashMap<>();

    List revisions = new ArrayList<>();
    for (AbstractRevision value : (Collection<AbstractRevision>) activities) {
      if (!(value instanceof ExtendedRevision)) {
        continue;
      }

      ExtendedRevision revision = (ExtendedRevision) value;
      Sha1Digest commitId = revision.getAuthor();
      String content = (String) contents.get(value.getRemote());
      // Every ExtendedRevision gets a node before any reply is linked, so a parent is found
      // whatever its position in activities.
      HostingBranchNode item = new HostingBranchNode(revision, Assertions.requireNotNull(content), linkCreator);
      items.put(value, item);

      // Entries without a parent are added under their commit and the anchor's file; replies are
      // held back for the linking pass.
      if (value.getParent() == null) {
        result.add(commitId, revision.getAnchor().getFile(), item);
      } else {
        revisions.add(revision);
      }
    }

    // Replies are attached to their parents in sorted order
    revisions = CollectionUtils.sortedCopy(revisions, (Comparator<ExtendedRevision>) (l, r) -> Comparators.compareNullable(l.getId(), r.getId()));

    // Sorting by id with compareNullable means two replies with ids 5 and 2 under the same parent
    // are added as 2, then 5. A parent that is not an ExtendedRevision from activities has no node
    // and fails the requireNotNull check.
    for (ExtendedRevision revision : (List<ExtendedRevision>) revisions) {
      AbstractRevision parentNode = Assertions.requireNotNull(revision.getParent());
      HostingBranchNode child = (HostingBranchNode) Assertions.requireNotNull(items.get(revision));
      HostingBranchNode parent = (HostingBranchNode) Assertions.requireNotNull(items.get(parentNode));
      parent.addReply(child);
    }

    return result;
  }
}

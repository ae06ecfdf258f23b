/*
 * Turns a flat collection of hosted comment revisions into per-commit structures, using a map from
 * each revision's remote to a link string. buildNodes groups branch-level comments by commit
 * digest, keeping each group date-sorted. buildResult places top-level file comments into a
 * snapshot and attaches replies to their parents.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BitbucketRevisionTree extends HostingDataCache {
	public BitbucketRevisionTree(@NotNull BitbucketConfig config, @NotNull SourceSelection environment, @NotNull LinkCreator linkCreator) {
		super(config, environment, linkCreator);
	}

	@Override
	protected Map buildNodes(@NotNull Collection comments, Map graph, @NotNull LinkCreator linkCreator) {
		Map<Sha1Digest, List<CommitComment>> result = new HashMap<>();
		for (Object object : comments) {
			AbstractRevisionBase revision = (AbstractRevisionBase) object;
			if (revision instanceof BranchRevision) {
				Sha1Digest node = revision.getAuthor();
				// Commits with no branch comments never get an entry, so the map holds only
				// non-empty lists.
				List<CommitComment> nodes = result.computeIfAbsent(node, commit -> new ArrayList<>());
				String link = (String) graph.get(revision.getRemote());
				// Every remote must have a link in the graph map, or the requireNotNull check
				// fails.
				nodes.add(new CommitComment(revision, Assertions.requireNotNull(link), linkCreator));
				// The list is re-sorted after every insertion, so it is in CommitDateComparator
				// order whatever the input order.
				nodes.sort(CommitDateComparator.INSTANCE);
			}
		}

		return result;
	}

	@Override
	protected PullRequestSnapshot buildResult(@NotNull Collection comments, Map graph, @NotNull RepoPaths data, @NotNull PrioritizedClientEnvironmentFactory envFactory, @NotNull LinkCreator linkCreator) {
		PullRequestSnapshot result = new PullRequestSnapshot();
		Map<Object, HostingBranchNode> nodes = new HashMap<>();
		List<CommentItem> missing = new ArrayList<>();
		for (Object object : comments) {
			AbstractRevisionBase revision = (AbstractRevisionBase) object;
			if (revision instanceof CommentItem) {
				CommentItem item = (CommentItem) revision;
				Sha1Digest node = item.getAuthor();
				String anchor = (String) graph.get(revision.getRemote());
				HostingBranchNode hosting = new HostingBranchNode(item, Assertions.requireNotNull(anchor), linkCreator);
				// Nodes are keyed by the revision object itself, which the reply pass uses to find
				// both a reply and its parent.
				nodes.put(revision, hosting);
				if (revision.getParent() == null) {
					result.add(node, item.getAnchor().getFile(), hosting);
				} else {
					// Replies wait until every node exists, so a reply whose parent appears later
					// in the input still finds it.
					missing.add((CommentItem) revision);
				}
			}
		}
		// replies are attached to their parent nodes in sort-key order
		for (CommentItem item : CollectionUtils.sortedCopy(missing, (Comparator<CommentItem>) (item1, o) -> Comparators.compareNullable(item1.getId(), o.getId()))) {
			AbstractRevisionBase parent = Assertions.requireNotNull(item.getParent());
			HostingBranchNode node = Assertions.requireNotNull(nodes.get(item));
			// A parent that is not a CommentItem from this same collection has no node, and the
			// check fails.
			HostingBranchNode parentNode = Assertions.requireNotNull(nodes.get(parent));
			parentNode.addReply(node);
		}

		return result;
	}
}

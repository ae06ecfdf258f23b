/*
 * Turns Bitbucket Server comments into view structures. buildNodes groups commit-level comments
 * into lists keyed by each comment's getAuthor value. buildResult builds a tree of nodes for
 * anchored comments in two passes. The first pass makes a node for every anchored comment and puts
 * the parentless ones straight into the snapshot. The second pass hangs each reply under its
 * parent's node.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BitbucketServerCache extends HostingDataCache {
    public BitbucketServerCache(@NotNull SiteConfigurations configurations, @NotNull SourceSelection selection, @NotNull LinkCreator linkCreator) {
        super(configurations, selection, linkCreator);
    }

    @Override
    protected Map buildNodes(@NotNull Collection roots, Map titles, @NotNull LinkCreator linkCreator) {
        // Maps each comment's getAuthor value to its list of CommitComment nodes; comments that
        // are not CommentActivity are skipped.
        Map result = new HashMap();
        Iterator iterator = roots.iterator();

        while(iterator.hasNext()) {
            BaseComment comment = (BaseComment)iterator.next();
            if (comment instanceof CommentActivity) {
                // computeIfAbsent creates the list for the first comment with a given key, and
                // later comments with the same key join that list.
                List nodes = (List)result.computeIfAbsent(comment.getAuthor(), (k) -> {
                    return new ArrayList();
                });
                // The title is looked up by the comment's remote, and requireNotNull fails if that
                // remote has no entry, so titles must cover every remote present.
                nodes.add(new CommitComment(comment, Assertions.requireNotNull((String)titles.get(comment.getRemote())), linkCreator));
                // Sorting after every add keeps each list ordered by CommitDateComparator at all
                // times, not only once the loop ends.
                nodes.sort(CommitDateComparator.INSTANCE);
            }
        }

        return result;
    }

    @Override
    protected PullRequestSnapshot buildResult(@NotNull Collection comments, Map titles, @NotNull RepoPaths paths, @NotNull PrioritizedClientEnvironmentFactory viewEnv, @NotNull LinkCreator linkCreator) {
        // Maps each AnchoredComment to its node so that the second pass can find both a reply's
        // node and its parent's node.
        Map activities = new HashMap();
        List nested = new ArrayList();
        PullRequestSnapshot result = new PullRequestSnapshot();
        Iterator iterator = comments.iterator();

        HostingBranchNode node;
        while(iterator.hasNext()) {
            BaseComment comment = (BaseComment)iterator.next();
            if (comment instanceof AnchoredComment) {
                AnchoredComment activity = (AnchoredComment)comment;
                Sha1Digest commitSha = activity.getAuthor();
                String author = Assertions.requireNotNull((String)titles.get(comment.getRemote()));
                node = new HostingBranchNode(activity, author, linkCreator);
                // Every anchored comment, reply or not, is registered before any reply is
                // attached, so a parent that comes after its reply in the input is still found.
                activities.put(comment, node);
                if (comment.getParent() == null) {
                    // Only parentless comments enter the snapshot directly, keyed by the getAuthor
                    // value and the anchor's file; replies reach it only through their parent's
                    // node.
                    result.add(commitSha, activity.getAnchor().getFile(), node);
                } else {
                    nested.add((AnchoredComment) comment);
                }
            }
        }

        // Replies are attached to their parents in sort key order.
        nested = CollectionUtils.sortedCopy(nested, (Comparator<AnchoredComment>) (AnchoredComment left, AnchoredComment right) -> {
            // Ordering by id means that replies with ids 7, 3 and 5 are passed to addReply as 3,
            // 5, 7, whatever order the input collection had.
            return Comparators.compareNullable(left.getId(), right.getId());
        });
        iterator = nested.iterator();

        while(iterator.hasNext()) {
            AnchoredComment activity = (AnchoredComment)iterator.next();
            BaseComment parent = Assertions.requireNotNull(activity.getParent());
            // This cannot fail for an entry of nested, because the first pass made a node for
            // every AnchoredComment.
            node = Assertions.requireNotNull((HostingBranchNode)activities.get(activity));
            // The parent must itself be a AnchoredComment from the same collection. If it is not, the
            // assertion fails, because such a parent never got a node in the first pass.
            HostingBranchNode parentNode = Assertions.requireNotNull((HostingBranchNode)activities.get(parent));
            parentNode.addReply(node);
        }

        return result;
    }

}

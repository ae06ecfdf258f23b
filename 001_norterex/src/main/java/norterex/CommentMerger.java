package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Collects the comments of Azure DevOps pull request threads. A reply is linked to the comment it
 * answers through mergeComment, which the subclasses implement for their revision type.
 */
abstract class CommentMerger {
    private final RepoRef source;
    private final CommitInfo info;
    private final Sha1Digest sourceCommit;
    /**
     * Ids of the threads that contributed comments; shared by the mergers of one pull request.
     */
    private final Set shownComments;
    private final List<AbstractRevision> comments = new ArrayList<>();

    protected CommentMerger(@NotNull RepoRef source, @NotNull CommitInfo info, @NotNull Sha1Digest sourceCommit, @NotNull Set shownComments) {
        this.source = source;
        this.info = info;
        this.sourceCommit = sourceCommit;
        this.shownComments = shownComments;
    }

    /**
     * Returns a revision with mergeBase's fields whose parent is childCommit.
     */
    protected abstract AbstractRevision mergeComment(@NotNull AbstractRevision mergeBase, @NotNull AbstractRevision childCommit);

    /**
     * Reads the comments of one thread in their order; deleted and system comments are skipped.
     * Comments refer to the pull request's source commit.
     */
    public void readThread(@NotNull JSONObject thread, @NotNull CommentFactory factory) throws IOException {
        long threadId = JsonHttpClient.requireValue(thread, "id", Long.class);
        JSONArray jComments = JsonHttpClient.requireValue(thread, "comments", JSONArray.class);
        Map<Long, AbstractRevision> byCommentId = new HashMap<>();
        for (Object element : jComments) {
            JSONObject comment = (JSONObject) element;
            if (Boolean.TRUE.equals(JsonHttpClient.getValueAt(comment, "isDeleted", Boolean.class))
                || "system".equals(JsonHttpClient.getValueAt(comment, "commentType", String.class))) {
                continue;
            }

            long commentId = JsonHttpClient.requireValue(comment, "id", Long.class);
            long id = PullRequestService.parseCommentId(comment, "id", threadId);
            String dateText = JsonHttpClient.getValueAt(comment, "lastUpdatedDate", String.class);
            Date date = PullRequestService.parseDate(dateText != null ? dateText : JsonHttpClient.requireValue(comment, "publishedDate", String.class));
            AuthorName author = PullRequestService.parseAuthor(JsonHttpClient.requireValue(comment, "author", JSONObject.class));
            String content = JsonHttpClient.getValueAt(comment, "content", String.class);

            AbstractRevision revision = factory.createComment(source, id, (int) commentId, sourceCommit, date, author, content != null ? content : "", info);
            Long parentId = JsonHttpClient.getValueAt(comment, "parentCommentId", Long.class);
            AbstractRevision parent = parentId != null ? byCommentId.get(parentId) : null;
            if (parent != null) {
                revision = mergeComment(revision, parent);
            }
            byCommentId.put(commentId, revision);
            comments.add(revision);
            shownComments.add(threadId);
        }
    }

    @NotNull
    public List<AbstractRevision> getComments() {
        return Collections.unmodifiableList(comments);
    }
}

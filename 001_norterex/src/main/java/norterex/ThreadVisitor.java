/*
 * Handles one comment thread JSON object per call while threads are listed. Deleted threads are
 * skipped. Threads with a file context become anchored line comments fed to the left merger, and
 * the rest go to the right merger as plain revisions. Every revision built keeps the thread id as
 * its number and the pull request as its info.
 */
package norterex;

import java.io.IOException;
import java.util.Set;

import org.json.simple.JSONObject;

class ThreadVisitor extends JsonHandler {

    final Set threadIds;
    final CommentMerger leftCollector;
    final CommitInfo thread;
    final CommentMerger rightCollector;
    final int limit;

    ThreadVisitor(PullRequestService service, Set threadIds, CommentMerger leftCollector, CommitInfo thread,
        CommentMerger rightCollector, int limit) {
        this.threadIds = threadIds;
        this.leftCollector = leftCollector;
        this.thread = thread;
        this.rightCollector = rightCollector;
        this.limit = limit;
    }

    @Override
    public void handle(JSONObject object) throws IOException {
        // Only an explicit true skips the thread; a missing flag counts as not deleted.
        Boolean isDeleted = BaseHttpRequest.getValueAt(object, "isDeleted", Boolean.class);
        if (Boolean.TRUE.equals(isDeleted)) {
            return;
        }

        long threadId = BaseHttpRequest.requireValue(object, "id", Long.class);
        // add returns false for an id already seen, so a repeated thread id fails the assertion.
        Assertions.assertTrue(this.threadIds.add(threadId));
        JSONObject threadContext = BaseHttpRequest.getValueAt(object, "threadContext", JSONObject.class);
        if (threadContext != null) {
            // Threads with a file context are line comments.
            FsPath file = FsPath.fromPath(BaseHttpRequest.requireValue(threadContext, "filePath", String.class));
            JSONObject fileStart = BaseHttpRequest.getValueAt(threadContext, "leftFileStart", JSONObject.class);
            boolean isOld;
            int line;
            // A left start puts the comment on the old side of the diff; otherwise the right start
            // line is required. The JSON long is narrowed to int.
            if (fileStart != null) {
                isOld = true;
                line = (int)(BaseHttpRequest.requireValue(fileStart, "line", Long.class)).longValue();
            } else {
                isOld = false;
                line = (int)(BaseHttpRequest.requireValue(threadContext, "rightFileStart/line", Long.class)).longValue();
            }

            CommentAnchor anchor = CommentAnchor.ofPreviousLine(file, line, isOld);
            this.leftCollector.readThread(object, (repo, id, kind, sha, date, author, title, info) ->
                new ExtendedRevision(repo, id, threadId, kind, sha, date, author, anchor, title, this.thread, null));
        } else {
            this.rightCollector.readThread(object, (repo, id, kind, sha, date, author, title, info) ->
                new Revision(repo, id, threadId, kind, sha, date, author, title, this.thread, null));
        }
    }

    /**
     * Reports the limit given by fetchThreads as this handler's priority.
     */
    @Override
    public int getPriority() {
        return this.limit;
    }
}

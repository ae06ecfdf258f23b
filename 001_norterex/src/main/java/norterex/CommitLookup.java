package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the outcome of one commit's message composition and records it in the reworder's
 * pending commits and message cache.
 */
final class CommitLookup implements ComposeCallback {
    @NotNull private final CommitMessageReworder reworder;
    @NotNull private final Sha1Digest commitId;

    CommitLookup(@NotNull CommitMessageReworder reworder, @NotNull Sha1Digest commitId) {
        this.reworder = reworder;
        this.commitId = commitId;
    }

    @Override public void onResult(@NotNull String result) {
        // Comment lines are stripped before the emptiness check, so a reply holding only comments
        // counts as empty.
        String replacement = CommitMessageReworder.stripComments(result);
        // pendingCommits and messageCache are only touched under cacheLock.
        synchronized (reworder.cacheLock) {
            PendingCommit pending = reworder.pendingCommits.get(commitId);
            if (pending == null) {
                // The pass was disposed while composing.
                return;
            }
            if (replacement.isEmpty()) {
                CommitMessageReworder.LOG.warn("Compose: Commit " + commitId + ": empty message generated");
                // The task is cleared and no message is cached, so onDone leaves this entry as it
                // is.
                reworder.pendingCommits.put(commitId, new PendingCommit(pending.key, pending.message, null, null, null));
                return;
            }
            CommitMessageReworder.LOG.info("Compose: Commit " + commitId + ": generated message '" + replacement + "'");
            // Cached under the pending key, so another commit with an equal key can reuse the
            // message.
            reworder.messageCache.put(pending.key, replacement);
            reworder.pendingCommits.put(commitId, new PendingCommit(pending.key, pending.message, replacement, null, null));
        }
    }

    @Override public void onFailure(@NotNull IOException exception) {
        synchronized (reworder.cacheLock) {
            PendingCommit pending = reworder.pendingCommits.get(commitId);
            if (pending == null) {
                return;
            }
            // The failure is kept on the entry, and clearing the task keeps onDone from resetting
            // it.
            reworder.pendingCommits.put(commitId, new PendingCommit(pending.key, pending.message, null, exception, null));
        }
    }

    @Override public void onDone() {
        synchronized (reworder.cacheLock) {
            PendingCommit pending = reworder.pendingCommits.get(commitId);
            // A task still set means neither onResult nor onFailure replaced the entry.
            if (pending != null && pending.task != null) {
                // Cancelled without result or failure: the entry has neither, so a later pass
                // composes the commit again.
                reworder.pendingCommits.put(commitId, new PendingCommit(pending.key, pending.message, null, null, null));
            }
        }
    }
}

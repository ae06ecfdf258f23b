/*
 * Gathers issue batches into one shared list for a loader and trims it to the configured limit
 * unless all issues are wanted. It publishes each result to the manager and aborts once the loader
 * is disposed.
 */
package norterex;

import java.util.List;

class IssueCollector implements IssueListHandler {
    private final int limit;
    final List issues;
    final boolean loadAll;
    final JiraIssueLoader loader;

    IssueCollector(JiraIssueLoader loader, List issues, boolean loadAll) {
        this.loader = loader;
        this.issues = issues;
        this.loadAll = loadAll;
        this.limit = JiraIssueLoader.issueLimit.getValue();
    }

    @Override
    public boolean handle(List issueBatch) throws JsonCancelledException {
        this.issues.addAll(issueBatch);
        // Example: with a limit of 250, a list of 200 and a batch of 100, the list reaches 300 and
        // is cut back to 250; handle then returns false because 250 is not below the limit.
        if (this.issues.size() > this.limit && !this.loadAll) {
            List removeIssues = this.issues.subList(this.limit, this.issues.size());
            this.issues.removeAll(removeIssues);
        }
        // The list is published before the disposal check, so partial results reach the manager
        // even when the load is then cancelled.
        this.loader.owner.setIssues(this.issues);
        synchronized (this.loader.lock) {
            if (this.loader.disposed) {
                throw new JsonCancelledException();
            }
        }
        return this.loadAll || this.issues.size() < this.limit;
    }
}

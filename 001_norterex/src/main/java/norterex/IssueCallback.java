/*
 * Option handler linking a view to its manager: resetCache hands the view's selected issues to the
 * consumer, and handleOption detaches the view before delegating.
 */
package norterex;

import java.util.function.Consumer;

class IssueCallback extends OptionHandler2 {
    final Consumer consumer;
    final JiraCommitMessageSelect view;
    final JiraIssueManager manager;

    IssueCallback(JiraIssueManager manager, Consumer consumer, JiraCommitMessageSelect select) {
        this.manager = manager;
        this.consumer = consumer;
        this.view = select;
    }

    @Override
    protected void resetCache() {
        consumer.accept(view.getSelectedIssues());
    }

    @Override
    public void handleOption(int i) {
        // With issueView cleared, pushUpdate skips this view and the manager's isDisposed reports
        // false.
        manager.issueView = null;
        super.handleOption(i);
    }
}

package norterex;

import java.util.List;
import java.util.function.Consumer;

/**
 * Menu action that lets the user pick JIRA issues and puts their description into the commit
 * message.
 */
class SelectFromJiraAction
extends Action {
    final LogViewModel view;
    final JiraIssueManager manager;

    SelectFromJiraAction(LogViewModel viewModel, String string, JiraIssueManager manager) {
        super(string);
        this.view = viewModel;
        this.manager = manager;
    }

    @Override
    protected void execute() {
        // The callback treats the raw consumer's value as a List; the described issues become the
        // commit message.
        this.manager.load((Consumer<List>) issues -> this.view.commitWithMessage(JiraIssueManager.describeIssues(issues)));
    }
}

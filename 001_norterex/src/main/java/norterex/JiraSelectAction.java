package norterex;

import java.util.List;
import java.util.function.Consumer;

/**
 * Menu action that lets the user pick JIRA issues and puts their description into the commit
 * message of the commit controller.
 */
class JiraSelectAction
extends Action {
    final CommitController controller;
    final JiraIssueManager manager;

    JiraSelectAction(CommitController controller, String string, JiraIssueManager manager) {
        super(string);
        this.controller = controller;
        this.manager = manager;
    }

    @Override
    protected void execute() {
        // The commit message changes only inside the callback, once the manager hands over the
        // issues.
        this.manager.load((Consumer<List>) issues -> this.controller.applyMessage(JiraIssueManager.describeIssues(issues)));
    }
}

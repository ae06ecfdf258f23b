/*
 * Continuation for one JiraTransitionDialog in the chooseTasks chain. It holds the remaining
 * queries and the shared task list, so the chain can go on once the dialog is answered.
 */
package norterex;

import java.util.List;

class ResolveSelectionTask extends OptionHandler2 {

    final JiraTransitionDialog dialog;

    final JiraQuery query;

    final List tasks;

    final List pending;

    final ConfigValue configValue;

    final Runnable runnable;

    final WindowPlacementProvider placer;

    final ShellScope scope;

    ResolveSelectionTask(JiraTransitionDialog dialog, JiraQuery query, List tasks, List pending, ConfigValue configValue, Runnable runnable, WindowPlacementProvider placer, ShellScope scope) {
        this.dialog     = dialog;
        this.query      = query;
        this.tasks      = tasks;
        this.pending    = pending;
        this.configValue = configValue;
        this.runnable   = runnable;
        this.placer     = placer;
        this.scope      = scope;
    }


    /**
     * A chosen transition adds a task for this issue with the selected versions, while no choice
     * skips the issue. Either way, chooseTasks resumes with pending, whose head was already
     * removed.
     */
    @Override
    protected void resetCache() {
        List list = dialog.getSelectedVersions();
        Transition transition = dialog.getSelectedTransition();
        if (transition == null) {
            IssueResolver.LOG.debug(" ... " + query + " not selected");
        } else {
            IssueResolver.LOG.debug(" ... " + query + " selected");
            JiraResolveTask tasj = new JiraResolveTask(query.getServer(), query.getName(), list, transition);
            tasks.add(tasj);
        }
        IssueResolver.chooseTasks(pending, tasks, configValue, runnable, placer, scope);
    }

}

/*
 * Menu action labelled Merge with an ellipsis. It opens a MergePullRequestPage prefilled with a
 * commit message and gives it a MergePullRequestTask, which reads this action's fields to run the
 * chosen merge.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MergePullRequestAction extends Action {

    final RepositoryPullRequest context;
    final SourceSelection project;
    final ActionContext2 workspace;
    final ActionOptions operations;
    final ProviderRefreshRequester settings;
    final ServiceLocator repository;

    public MergePullRequestAction(
        @NotNull RepositoryPullRequest context,
        @NotNull SourceSelection project,
        @NotNull ActionContext2 workspace,
        @NotNull ActionOptions operations,
        @NotNull ProviderRefreshRequester settings,
        @NotNull ServiceLocator repository)
    {
        super();

        this.context = context;
        this.project = project;
        this.workspace = workspace;
        this.operations = operations;
        this.settings = settings;
        this.repository = repository;

        setText( UiStrings.ellipsize("Merge") );
    }

    @Override
    protected void execute() {
        // The same name is used when the task registers the merge command.
        OperationName operationName = new OperationName("Merge Pull Request");

        ShellScope scope = workspace.getShellScope();

        StringBuilder defaultMessage = new StringBuilder();

        // Example: source ref feature, timestamp 42 and label Fix build give "Merged in feature
        // (pull request #42)" followed by a blank line and "Fix build".
        defaultMessage.append("Merged in ")
            .append(((RevisionDetails) context.getEdge()).getRepository().getRef().getNameWithoutRemote())
            .append(" (pull request #")
            .append(((RevisionDetails) context.getEdge()).getTimestamp())
            .append(")")
            .append("\n\n")
            .append(((RevisionDetails) context.getEdge()).getLabel());

        MergePullRequestPage page = new MergePullRequestPage(
            project,
            defaultMessage.toString(),
            workspace,
            operations,
            workspace.getShellScope()
        );

        // The scope fetched above goes to the task, while the page gets its own getShellScope
        // result.
        page.show( new MergePullRequestTask(
            this,
            page,
            scope,
            operationName
        ) );
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * This action sends name as the new text of an existing comment through updateComment.
 */
class AzureUpdateCommentTask extends AzureDevOpsTask {
    final AbstractRevision target;
    final String name;

    AzureUpdateCommentTask(AzureCommentTaskFactory factory, ServiceLocator context, AbstractRevision target, String name) {
        super(context);
        this.target = target;
        this.name = name;
    }

    @Override
    protected void applyTo(@NotNull RepoPaths repoPaths, @NotNull PullRequestService service, @NotNull TouchedProviderListener listener) {
        // Replaces the comment's text with name.
        service.updateComment(this.target, this.name);
    }
}

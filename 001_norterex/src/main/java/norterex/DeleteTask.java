/*
 * Deletes one comment on Azure DevOps when run; the factory argument is not stored, and the
 * operation needs only the target revision and the session's service.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class DeleteTask extends AzureDevOpsTask {
    final AbstractRevision target;

    DeleteTask(AzureCommentTaskFactory factory, ServiceLocator context, AbstractRevision target) {
        super(context);
        this.target = target;
    }

    @Override
    protected void applyTo(@NotNull RepoPaths repoPaths, @NotNull PullRequestService service, @NotNull TouchedProviderListener listener) throws IOException {
        service.deleteComment(this.target);
    }
}

/*
 * Posts the stored text as a reply to an existing comment when run; the factory argument is
 * ignored and the text is kept in a field named name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class WriteTask extends AzureDevOpsTask {
    final AbstractRevision target;
    final String name;

    WriteTask(AzureCommentTaskFactory factory, ServiceLocator context, AbstractRevision target, String text) {
        super(context);
        this.target = target;
        this.name = text;
    }

    @Override
    protected void applyTo(@NotNull RepoPaths repoPaths, @NotNull PullRequestService service, @NotNull TouchedProviderListener listener) {
        service.replyToComment(this.target, this.name);
    }
}

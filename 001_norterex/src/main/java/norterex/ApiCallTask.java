/*
 * Submits a comment dialog's text as a background command and keeps the session's cached draft in
 * step with the dialog. resetCache saves the draft as a pair of the source activity's id (null
 * when there is no source) and the text. It then registers a RunnerJob that builds the call
 * through the factory, runs it, and clears the draft afterwards. getValueSynchronized either drops
 * or saves the draft, then defers to the superclass.
 */
package norterex;

import java.util.Objects;

class ApiCallTask extends OptionHandler2
{
    final AbstractPullRequestActivity source;
    final CommentDialog request;
    final SourceSelection repository;
    final ApiCallFactory apiFactory;
    final String pullRequestId;
    final String previousRef;
    final AbstractPullRequestProvider session;

    ApiCallTask(
            AbstractPullRequestProvider session,
            AbstractPullRequestActivity source,
            CommentDialog request,
            SourceSelection repository,
            ApiCallFactory apiFactory,
            String pullRequestId,
            String previousRef)
    {
        this.session = session;
        this.source = source;
        this.request = request;
        this.repository = repository;
        this.apiFactory = apiFactory;
        this.pullRequestId = pullRequestId;
        this.previousRef = previousRef;
    }

    @Override
    protected void resetCache()
    {
        // The draft is saved before the job is queued, so the text is still held while the command
        // waits or runs.
        session.cachedDraft = new Pair2<>(source != null ? source.getId() : null, request.getCommentText());

        RepositoryId rid = request.getSelectedRepository();
        // Throws here, before any command is registered, when the dialog has no text.
        String content = Assertions.requireNotNull(request.getCommentText());

        session.ui.getCommandContext().registerCommand(
                new RunnerJob(
                        repository,
                        rid,
                        (selection, repositoryId, flag, context, monitor, output, errors, progress, cancel) ->
                        {
                            // The draft is cleared only after run returns; if run throws, the
                            // saved text stays in the session.
                            apiFactory.createApiCall(rid, content, repository, session.context).run(selection, repositoryId, flag, context, monitor, output, errors, progress, cancel);
                            session.cachedDraft = null;
                        },
                        session.mode,
                        request.getShellScope()),
                new OperationName(pullRequestId));
    }

    @Override
    protected void getValueSynchronized()
    {
        String text = request.getCommentText();
        // Text left equal to previousRef on an existing source needs no draft, so the cache is
        // dropped. Any other text, or any text for a new comment with no source, is stored with
        // the source id or null.
        if (Objects.equals(text, previousRef) && source != null)
        {
            session.cachedDraft = null;
        }
        else
        {
            session.cachedDraft = new Pair2<>(source != null ? source.getId() : null, text);
        }
        super.getValueSynchronized();
    }
}

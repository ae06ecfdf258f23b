/*
 * Base for actions that put one line of text per listed entry on the clipboard. In the working
 * tree view the entries come from the commit options. In the history, refs, stashes and reflog
 * views they come from the graph options, and any other view raises BugException. Each entry's
 * file ref is wrapped with the repository in a ChangedEvent and passed to the subclass's
 * extractText. The lines are then joined and handed to the target.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CopyTextAction extends ContextAwareAction
{
    /**
     * Receives the finished text; only copyToClipboard is called on it.
     */
    private final ActionOptions target;
    
    @NotNull
    protected abstract String extractText(@NotNull final TaskContext p0);
    
    public static Action ofHash(final RevisionViewModel revisionViewModel, final ActionOptions gitData) {
        return new CopyHashAction(revisionViewModel, gitData);
    }
    
    public static Action ofName(final RevisionViewModel revisionViewModel, final ActionOptions gitData) {
        return new CopyNameAction(revisionViewModel, gitData);
    }
    
    public static Action ofSubject(final RevisionViewModel revisionViewModel, final ActionOptions gitData) {
        return new CopyRevisionFilePathAction(revisionViewModel, gitData);
    }
    
    CopyTextAction(final RevisionViewModel revisionViewModel, final ActionOptions target) {
        super(revisionViewModel);
        this.target = target;
    }
    
    @Override
    protected boolean checkApplicable(@NotNull final RepoContext repoContext, @Nullable final ActionContext actionContext) {
        final ViewSection mode = repoContext.getMode();
        if (mode == ViewSection.wt) {
            // The working tree view is applicable only with at least one commit option; an empty
            // list disables copying.
            return repoContext.getCommitOptions().size() > 0;
        }
        if (mode == ViewSection.history || mode == ViewSection.refs || mode == ViewSection.stashes || mode == ViewSection.reflog) {
            return repoContext.getGraphOptions().getItems().size() > 0;
        }
        // checkApplicable and performOn accept the same set of views, so both reach BugException
        // for the same views.
        throw new BugException();
    }
    
    @Override
    protected void performOn(@NotNull final RepoContext repoContext, @Nullable final ActionContext actionContext) {
        final ViewSection mode = repoContext.getMode();
        Collection<FileItem> collection;
        if (mode == ViewSection.wt) {
            collection = repoContext.getCommitOptions().getEntries();
        }
        else {
            if (mode != ViewSection.history && mode != ViewSection.refs && mode != ViewSection.stashes && mode != ViewSection.reflog) {
                throw new BugException();
            }
            collection = repoContext.getGraphOptions().getItems();
        }
        final RepositoryInfo repository = repoContext.getRepository();
        final StringBuilder sb = new StringBuilder();
        // Entries are copied in the iteration order of the collection.
        for (final FileItem fileItem : collection) {
            // The separator goes before every entry except the first. Entries a, b and c give
            // "a\nb\nc", with no trailing newline.
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(this.extractText(new ChangedEvent(repository, fileItem.getFileRef())));
        }
        // An empty collection still reaches this call, with an empty string.
        this.target.copyToClipboard(sb.toString());
    }
}

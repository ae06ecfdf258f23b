/*
 * Base action that keeps the list of view sections it supports. Its canRun is true only when the
 * current view is in that list.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class RefTypeAction extends AbstractCommitAction
{
    private static final List<ViewSection> defaultKinds;
    private final List<ViewSection> kinds;
    
    protected RefTypeAction(final RevisionViewModel revisionViewModel, final ViewSection... array) {
        super(revisionViewModel);
        // When no sections are given, the shared default list containing only history is used.
        // Arrays.asList wraps the given array as a fixed-size list.
        this.kinds = ((array.length >= 1) ? Arrays.asList(array) : RefTypeAction.defaultKinds);
    }
    
    @Override
    protected boolean canRun(@NotNull final RepoContext repoContext, @NotNull final ActionContext actionContext) {
        return this.supports(repoContext.getMode());
    }
    
    public final boolean supports(@NotNull final ViewSection viewSection) {
        // Membership is tested with equals, so a duplicate section given to the constructor
        // changes nothing.
        return this.kinds.contains(viewSection);
    }
    
    static {
        defaultKinds = Collections.singletonList(ViewSection.history);
    }
}

/*
 * A back-navigation filter that records each current commit of a FilterInput and steps back
 * through them. The change listener appends the current commit and calls contextChanged. onCommit
 * drops the last entry and makes the previous one current while ignoreChanges is set, so the step
 * back is not recorded again. matches is true once at least two entries exist.
 */
package norterex;

import java.util.LinkedList;

public final class NavigationHistory extends CurrentCommitFilter {

    private final LinkedList history = new LinkedList();
    private final FilterInput input;
    private boolean ignoreChanges;

    public NavigationHistory(FilterInput input) {
        super(input);
        this.input = input;
        init();

        input.getChangeSource().addListener(nc -> {
            if (ignoreChanges)
                return;

            final Commit current = input.getCurrentCommit();
            // Consecutive repeats of the same commit instance are collapsed, and null can be
            // appended.
            if (history.isEmpty() || history.getLast() != current)
                history.add(current);

            contextChanged();
        });
        final Commit initialCommit = input.getCurrentCommit();
        if (initialCommit != null)
            history.add(initialCommit);
    }

    @Override
    protected void onCommit(Commit commit) {
        ignoreChanges = true;
        try {
            history.removeLast();
            input.setCurrentCommit((Commit) history.getLast());
        }
        finally {
            ignoreChanges = false;
        }
    }

    @Override
    protected boolean matches(Commit commit) {
        return history.size() >= 2;
    }

}

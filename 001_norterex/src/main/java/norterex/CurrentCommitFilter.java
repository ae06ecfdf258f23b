/*
 * Action enabled only when the base check passes and the current commit exists and satisfies
 * matches; running it hands that commit to onCommit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class CurrentCommitFilter extends FilterInputAction {

    private final FilterInput source;

    protected abstract void onCommit(final Commit commit);
    protected abstract boolean matches(final Commit commit);

    protected CurrentCommitFilter(@NotNull final FilterInput input) {
        super(input);
        source = input;
    }

    @Override
    protected final boolean accepts(@NotNull final FilterInput input) {
        if (!super.accepts(input)) {
            return false;
        }

        // The commit is read from the input given at construction, not from the argument.
        final Commit commit = source.getCurrentCommit();
        if (commit == null || !matches(commit)) {
            return false;
        }

        return true;
    }

    protected final void applySelection(@NotNull final FilterInput input) {
        // requireNotNull is applied because the current commit is read again here rather than
        // taken from accepts.
        onCommit(Assertions.requireNotNull(source.getCurrentCommit()));
    }

    @Override
    protected void execute(@NotNull final Object item) {
        applySelection((FilterInput) item);
    }

    @Override
    protected boolean accepts(@NotNull final Object item) {
        // The cast selects the FilterInput overload, so this call delegates instead of recursing.
        return accepts((FilterInput) item);
    }
}

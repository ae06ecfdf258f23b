/*
 * Drives one received message through the session: the constructor builds the ordered steps
 * (merge, replace, prefix-selection), applyText runs the first step that takes the text, and
 * finish publishes the result. Every call must run on the session's thread while this object is
 * still session.operation. State lives in two places: this object keeps result, changed, aborted
 * and error, and session.state gets its original, source, owner and error rewritten. The usual
 * order is applyText and/or applySource, optionally fail, then finish; isAborted reports when the
 * text was changed elsewhere under MergeScope.NONE.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.val;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static norterex.Assertions.assertTrue;
import static norterex.Assertions.requireNotNull;

/**
 * Применяет полученное сообщение к состоянию {@link MessageSession}.
 */
public class ApplyOperation {

    /**
     * The message this operation started from; steps and finish compare session.state.original
     * with it to notice edits made elsewhere.
     */
    private final @NotNull CommitMessage original;
    private final @NotNull Object owner;
    private final @NotNull MessageSession session;
    private final @NotNull MergeScope policy;
    /**
     * Set by applyText or applySource only when state.original no longer equals original and
     * policy is NONE.
     */
    private boolean aborted;
    private boolean changed;

    private @Nullable CommitMessage result;
    private IOException error;
    /**
     * Order matters: applyText stops at the first step returning non-null, so MergeStep wins over
     * ReplaceStep, which wins over PrefixSelectionStep.
     */
    private final List<MergeStepContract> steps = new ArrayList<>();

    ApplyOperation(@NotNull CommitMessage original, @NotNull Object owner, @NotNull MessageSession session, @NotNull MergeScope policy,
                   @NotNull MessageMode mode) {
        this.original = original;
        this.owner = owner;
        this.session = session;
        this.policy = policy;

        val state = session.state;
        steps.add(MergeStep.create(original, policy, mode));
        steps.add(ReplaceStep.create(original, state, mode));
        steps.add(PrefixSelectionStep.create(original, mode));
    }

    public void applyText(@NotNull String text) {
        session.checkThread();
        assertTrue(session.operation == this);

        val state = session.state;
        val current = requireNotNull(state.original);
        CommitMessage result = null;
        boolean hasSelection = false;
        boolean changed = false;

        // A null from a step means it declined; the first non-null result supplies the message and
        // both flags.
        for (val step: steps) {
            val stepResult = step.apply(text, state);
            if (stepResult != null) {
                result = stepResult.message;
                changed = stepResult.handled;
                hasSelection = stepResult.keepSelection;
                break;
            }
        }

        // Reached only when every step returned null; the whole text is replaced, with line breaks
        // rewritten to the current message's separator.
        if (result == null) {
            // fallback
            result = CommitMessage.replaceText(original, session.replaceLineBreaks(current, text));
        }

        if (changed) {
            // A handled result equal to the current text needs no update, so only original is
            // cleared and changed still becomes true.
            if (result.equals(current)) {
                this.result = null;
                this.changed = true;
                session.state = state.withOriginal(null);
            } else {
                this.result = result;
                this.changed = true;
                session.state = state
                        .withOriginal(result)
                        .withChanged(hasSelection);
            }
        } else {
            // not handled by a step
            if (Objects.equals(original, state.original) || policy != MergeScope.NONE) {
                // Not handled, but the text is unchanged or a merge scope is set, so the fallback
                // result is kept with changed false.
                this.result = result;
                this.changed = false;
                session.state = state.withOriginal(null);
            } else {
                this.result = null;
                this.changed = false;
                aborted = true;
                session.state = state.withOriginal(null);
            }
        }
    }

    public void applySource(@NotNull TextAccess source) {
        session.checkThread();
        assertTrue(session.operation == this);

        val state = session.state;
        // Same rule as in applyText: the text moved away from original under MergeScope.NONE, so
        // the source is dropped and nothing is applied later.
        if (!Objects.equals(original, state.original) && policy == MergeScope.NONE) {
            aborted = true;
            result = null;
            changed = false;
        } else {
            session.state = state.withSource(source);
        }
    }

    public void fail(IOException exception) {
        session.checkThread();
        assertTrue(session.operation == this);
        // Only stored here; finish moves it into session.state and clears original, source and
        // owner.
        error = exception;
    }

    public void finish() {
        session.checkThread();
        assertTrue(session.operation == this);

        val state = session.state;
        if (error != null) {
            session.state = state
                    .withOriginal(null)
                    .withSource(null)
                    .withOwner(null, null)
                    .withError(error);

        } else if (result == null) {
            // Covers no result, identical results and aborted operations.
            return; // nothing to apply
        } else if (!changed || !Objects.equals(state.original, state.previous) && !Objects.equals(state.original, original)) {
            // store the result together with its owner
            session.state = state.withOriginal(null).withOwner(result, owner);
        } else {
            // Reached when changed is true and state.original still equals previous or original,
            // so the result becomes the live text.
            session.state = state.withOriginal(result);
        }
    }

    public boolean isAborted() {
        session.checkThread();
        return aborted;
    }
}

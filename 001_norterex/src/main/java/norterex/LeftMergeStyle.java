/*
 * Supplies the colors and panes for the left-to-merge pairing: the left side draws in the left
 * pane using each block's left view, the right side draws in the merge pane using each block's
 * result view, and the left text field serves as the boundary policy.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/** Colors the changes between the left and the merge text of a three-way merge view. */
class LeftMergeStyle extends DiffStyle<DiffBlockType, MergeBlock>
{
    private final ConflictColors owner;
    final HighlightContext merger;

    LeftMergeStyle(HighlightContext context, ConflictColors owner)
    {
        super("left-merge");

        merger = context;
        this.owner = owner;
    }

    /**
     * The flags are tested in the order added, enabled, changed, conflicted, and the first true
     * one picks the color; a block with none of them throws BugException. MergeRightStyle swaps
     * the added and enabled colors.
     */
    @Override
    protected @NotNull Color getLeftColor(@NotNull DiffBlockType change)
    {
        if (change.isAdded()) {
            return owner.getAddedBackground(false);
        }
        if (change.isEnabled()) {
            return owner.getRemovedBackground(false);
        }
        if (change.isChanged()) {
            return owner.getChangedBackground(false);
        }
        if (change.isConflicted()) {
            return owner.conflictColor(false);
        }
        throw new BugException();
    }

    /**
     * Uses the same flag order but picks line-number, file-name and unresolved colors; a block
     * with no flag set throws BugException.
     */
    @Override
    protected @NotNull Color getRightColor(@NotNull DiffBlockType change)
    {
        if (change.isAdded()) {
            return owner.getLineNumberColor();
        }
        if (change.isEnabled()) {
            return owner.getLineNumberBackground();
        }
        if (change.isChanged()) {
            return owner.getFileNameBackground();
        }
        if (change.isConflicted()) {
            return owner.unresolvedColor();
        }
        throw new BugException();
    }

    @Override
    protected @NotNull MergeEditorPane getLeftEditor()
    {
        return merger.leftPane;
    }

    @Override
    protected @NotNull MergeEditorPane getRightEditor()
    {
        return merger.mergePane;
    }

    @Override
    protected ConnectorPanel getBoundaryPolicy()
    {
        return merger.leftTextField;
    }

    /**
     * The block must be a LinkedBlock, or the cast throws ClassCastException.
     */
    @Override
    protected @NotNull MergeBlock toLeftView(@NotNull MergeBlock block)
    {
        return ((LinkedBlock)block).getLeft();
    }

    /**
     * The block must be a ResultView, or the cast throws ClassCastException.
     */
    @Override
    protected @NotNull MergeBlock toRightView(@NotNull MergeBlock block)
    {
        return ((ResultView)block).getResult();
    }
}

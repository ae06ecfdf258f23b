/*
 * Mirror of LeftMergeStyle for the merge-to-right pairing: the left side draws in the merge pane
 * using each block's result view, the right side draws in the right pane using each block's right
 * view, and the right text field serves as the boundary policy.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/** Colors the changes between the merge and the right text of a three-way merge view. */
class MergeRightStyle extends DiffStyle<DiffBlockType, MergeBlock>
{
    private final ConflictColors owner;
    final HighlightContext merger;

    MergeRightStyle(HighlightContext context, ConflictColors owner)
    {
        super("merge-right");

        merger = context;
        this.owner = owner;
    }

    /**
     * Flags are tested as added, enabled, changed, conflicted; added maps to the removed
     * background and enabled to the added one, the reverse of LeftMergeStyle, since here the merge
     * text is on the left. No flag throws BugException.
     */
    @Override
    protected @NotNull Color getLeftColor(@NotNull DiffBlockType change)
    {
        if (change.isAdded()) {
            return owner.getRemovedBackground(false);
        }
        if (change.isEnabled()) {
            return owner.getAddedBackground(false);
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
     * Added maps to the line-number background and enabled to the line-number color, again swapped
     * from LeftMergeStyle; no flag throws BugException.
     */
    @Override
    protected @NotNull Color getRightColor(@NotNull DiffBlockType change)
    {
        if (change.isAdded()) {
            return owner.getLineNumberBackground();
        }
        if (change.isEnabled()) {
            return owner.getLineNumberColor();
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
        return merger.mergePane;
    }

    @Override
    protected @NotNull MergeEditorPane getRightEditor()
    {
        return merger.rightPane;
    }

    @Override
    protected ConnectorPanel getBoundaryPolicy()
    {
        return merger.rightTextField;
    }

    /**
     * Casts fail with ClassCastException unless the block is a ResultView here and a LinkedBlock
     * in toRightView.
     */
    @Override
    protected @NotNull MergeBlock toLeftView(@NotNull MergeBlock block)
    {
        return ((ResultView)block).getResult();
    }

    @Override
    protected @NotNull MergeBlock toRightView(@NotNull MergeBlock block)
    {
        return ((LinkedBlock)block).getRight();
    }
}

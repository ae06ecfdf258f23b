package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One line of a compare pane; its value is the change that the line belongs to.
 */
public final class DiffLineNode extends TreeNode2
{
    public DiffLineNode(@NotNull PairedChange change)
    {
        super(change);
    }

    /**
     * Replaces the value in place; the node object stays the same.
     */
    public void setChange(@NotNull PairedChange change)
    {
        setValue(change);
    }
}

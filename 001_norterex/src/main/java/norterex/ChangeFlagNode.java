/*
 * Tree node for a merge block that also carries a changed flag, which is false until setChanged
 * sets it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ChangeFlagNode extends TreeNode2
{
    private boolean changed;

    public ChangeFlagNode(@NotNull MergeBlock block)
    {
        super(block);
    }

    public boolean isChanged()
    {
        return changed;
    }

    public void setChanged(boolean value)
    {
        changed = value;
    }
}

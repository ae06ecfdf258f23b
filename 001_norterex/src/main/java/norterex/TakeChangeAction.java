package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the current change of a two-sided comparison over to the other side: from left to right,
 * or from right to left.
 */
public final class TakeChangeAction extends GroupListenerBase
{
    private final CompareModel model;
    /**
     * True takes the change from left to right, false from right to left.
     */
    private final boolean toRight;

    public TakeChangeAction(@NotNull CompareModel model, boolean toRight)
    {
        super(model);
        this.model = model;
        this.toRight = toRight;
        // Evaluated once here so the action's state matches the model from the start.
        refreshGroup();
    }

    /**
     * The item is not used; the current change of the active pane decides.
     */
    @Override
    protected boolean matchesItem(TextEditor item)
    {
        return model.hasCurrentChange(toRight);
    }

    @Override
    protected void processItem(TextEditor item)
    {
        // Ignores the item, like matchesItem.
        model.applyCurrentChange(toRight);
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Radio action that lays the two sides of a comparison out beside each other or one over the
 * other.
 */
public final class LayoutAction extends Action
{
    private final CompareModel model;
    private final boolean stacked;

    @NotNull
    public static Action leftBesideRight(@NotNull CompareModel model)
    {
        return new LayoutAction(model, false);
    }

    @NotNull
    public static Action leftOverRight(@NotNull CompareModel model)
    {
        return new LayoutAction(model, true);
    }

    private LayoutAction(@NotNull CompareModel model, boolean stacked)
    {
        this.model = model;
        this.stacked = stacked;
        setRadio(true);
        setSelectable(true);
        // Selected when the model's layout matches this action's, so only one of the pair starts
        // selected.
        setSelected(model.isStacked() == stacked);
    }

    @Override
    protected void execute()
    {
        model.setStackedLayout(stacked);
        setSelected(true);
    }
}

package norterex;

public final class TakeBothSidesAction extends GroupListenerBase
{
    private final HighlightContext merger;
    private final boolean enabled;

    public TakeBothSidesAction(HighlightContext merger, boolean enabled)
    {
        super(merger);
        this.merger = merger;
        this.enabled = enabled;
        refreshGroup();
    }

    /**
     * The item is not used, and the match ignores this action's enabled value, so the enabling and
     * disabling actions match under the same condition.
     */
    @Override
    protected boolean matchesItem(TextEditor item)
    {
        return merger.isMergeResolvable();
    }

    @Override
    protected void processItem(TextEditor item)
    {
        merger.moveBlock(enabled);
    }
}

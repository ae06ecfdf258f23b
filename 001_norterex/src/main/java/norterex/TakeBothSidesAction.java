package norterex;

public final class TakeBothSidesAction extends GroupListenerBase
{
    private final HighlightContext merger;
    private final boolean leftFirst;

    public TakeBothSidesAction(HighlightContext merger, boolean leftFirst)
    {
        super(merger);
        this.merger = merger;
        this.leftFirst = leftFirst;
        refreshGroup();
    }

    /**
     * The item is not used, and the match ignores this action's leftFirst value, so the left-first
     * and right-first actions match under the same condition.
     */
    @Override
    protected boolean matchesItem(TextEditor item)
    {
        return merger.isMergeResolvable();
    }

    @Override
    protected void processItem(TextEditor item)
    {
        merger.moveBlock(leftFirst);
    }
}

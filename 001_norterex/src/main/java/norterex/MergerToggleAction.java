/*
 * Group action with a fixed enabled flag: it matches when the merger has an applicable change for
 * that flag and then applies it, ignoring the editor item.
 */
package norterex;

public final class MergerToggleAction extends GroupListenerBase
{
    private final HighlightContext merger;
    private final boolean enabled;

    public MergerToggleAction(HighlightContext merger, boolean enabled)
    {
        super(merger);
        this.merger = merger;
        this.enabled = enabled;
        // Runs only after both fields are set, since matchesItem reads them.
        refreshGroup();
    }

    @Override
    protected boolean matchesItem(TextEditor item)
    {
        return merger.hasApplicableChange(enabled);
    }

    @Override
    protected void processItem(TextEditor item)
    {
        merger.applyChange(enabled);
    }
}

/*
 * Group action on the merge pane whose direction flag picks both steps: forward matches on
 * registerTextChangeListener and runs updateEditable, backward matches on notifyChangeListeners
 * and runs updateEnabledState. The item is ignored.
 */
package norterex;

public final class ThreeWayToggleAction extends GroupListenerBase
{
    private final boolean forward;
    private final MergeEditorPane document;

    public ThreeWayToggleAction(HighlightContext merger, boolean forward)
    {
        super(merger);

        // The merge pane is fetched once here, so later calls use this pane.
        document = merger.getMergePane();
        this.forward = forward;
        refreshGroup();
    }

    @Override
    protected boolean matchesItem(TextEditor item)
    {
        if (forward) {
            return document.registerTextChangeListener();
        } else {
            return document.notifyChangeListeners();
        }
    }

    @Override
    protected void processItem(TextEditor item)
    {
        if (forward) {
            document.updateEditable();
        } else {
            document.updateEnabledState();
        }
    }
}

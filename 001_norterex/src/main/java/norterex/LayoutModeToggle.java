/*
 * Action bound to one merge layout: running it applies that layout to the merger, and as a state
 * listener it keeps its selected state equal to whether the merger's settings are that layout.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LayoutModeToggle extends Action implements MergerLayoutListener
{
    private final MergeLayout layout;
    private final HighlightContext merger;

    public LayoutModeToggle(@NotNull MergeLayout layoutMode, @NotNull HighlightContext merger)
    {
        super();

        this.layout = layoutMode;
        this.merger = merger;
        setEnabled(true);
        setVisible(true);
        merger.addStateListener(this);

        updateChecked();
    }

    @Override
    protected void execute()
    {
        merger.applySettings(layout);
    }

    @Override
    public void onMergerChanged()
    {
        updateChecked();
    }

    private void updateChecked()
    {
        // MergeLayout's constructor is private, so == compares against its shared constant
        // instances.
        setSelected(merger.getSettings() == layout);
    }
}

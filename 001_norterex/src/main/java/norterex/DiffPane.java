/*
 * The two-pane diff viewer used by CompareViewBase. createLeftControl returns the owner's
 * old-contents header. createRightControl stacks the new-contents header above previous and next
 * change buttons. Some comparison restarts are skipped.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DiffPane extends CompareModel {
    final CompareViewBase owner;

    DiffPane(
            CompareViewBase owner,
            Composite comp,
            boolean compareViewActions,
            boolean findReplace,
            boolean actions1,
            boolean leftCaretActions,
            boolean actions3,
            boolean rightCaretActions,
            CompareExecutorContext paneOptions,
            PostChangeBehaviorProvider changeBehavior,
            GroupSettings fontSettings) {
        // the owner must be set before the super constructor builds the top and bottom controls
        this.owner = owner;
        super(comp, compareViewActions, findReplace, actions1, leftCaretActions, actions3, rightCaretActions, paneOptions, changeBehavior, fontSettings);
    }

    @Override
    @Nullable
    protected Control createLeftControl(@NotNull Composite parent) {
        return this.owner.oldContentsSide.createControl(parent);
    }

    @Override
    @NotNull
    protected Control createRightControl(@NotNull Composite composite) {
        // The bottom area puts the previous and next change buttons beside the new-contents
        // header.
        Composite parent = WidgetFactory.createPanel(composite);
        GridBuilder pl = GridBuilder.of(parent);
        int marginWidth = pl.getMarginWidth();
        int marginHeight = pl.getMarginHeight();
        int spacing = pl.getSpacing();
        // Both button actions are bound to this pane, so clicking them calls goToChange on it.
        Control bottom = PanelBuilder.ofItems(parent, ChangeNavigationAction.createPrevious(this), ChangeNavigationAction.createNext(this));
        pl.add(this.owner.newContentsSide.createControl(parent), marginWidth, marginHeight);
        pl.add(bottom, marginWidth, spacing);
        return parent;
    }

    @Override
    protected void restartComparison(boolean hovered, @NotNull ComparisonState state) {
        // A restart is skipped only when the pane is not hovered and the state is a full compare;
        // every hovered restart goes to the superclass.
        if (!hovered) {
            if (state.isFullCompare()) {
                return;
            }
        }

        super.restartComparison(hovered, state);
    }
}

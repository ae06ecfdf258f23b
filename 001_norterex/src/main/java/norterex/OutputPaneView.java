/*
 * Builds the controls of the output pane and writes what it creates back into its OutputPane: the
 * options panel, the tree viewer bound to the owner's root model, and a clear listener on the
 * owner's formatter. OutputPane relies on these fields once the controls exist.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class OutputPaneView extends FocusGroupPanel
{
    final OutputPane owner;

    OutputPaneView(OutputPane ctx, String userRef, String flagKey, FocusGroup groupRef)
    {
        super(userRef, flagKey, groupRef);
        this.owner = ctx;
    }

    @Override
    @NotNull
    protected Control createOptionsControl(@NotNull Composite parent)
    {
        // Stored on the owner so that addToPanel can add toolbar items to it.
        owner.panel = PanelBuilder.ofComposite(parent);
        Control ret = owner.panel.getControl();
        return ret;
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent)
    {
        final BorderedPanel border = BorderedPanel.withBorderIfEnabled(parent);
        owner.viewer = TreeDialogView.create(border.getBorderComposite(), false, new Point(100, 50), new OutputTreeSettings());

        final Action deleteAction = owner.viewer.createContextMenu();
        owner.viewer.setMenuFiller((MenuFiller)builder -> builder.add(deleteAction));
        // The model receives the view before it becomes the viewer's hidden root.
        owner.outputModel.setView(owner.viewer);
        owner.viewer.setRootNode(owner.outputModel);
        owner.viewer.setRootVisible(false);
        owner.viewer.setViewHandler(new OutputPaneHooks(this));
        Sizes.setMinimumSize(owner.viewer.getTree(), new Point(100, 50));

        final ObservableDateFormatter fx = owner.hostEnvironment.getFormatter();
        // Kept on the owner so that detachClearListener can unregister it from the same formatter.
        owner.clearListener = new OutputClearListener(this, fx);
        fx.addChangeListener(owner.clearListener);
        final Composite ret = border.getContentComposite();
        return ret;
    }

    @Override
    protected Set getControls()
    {
        // Only the tree is reported as this pane's control.
        return Collections.singleton(owner.viewer.getTree());
    }
}

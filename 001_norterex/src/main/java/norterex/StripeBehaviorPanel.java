/*
 * Shows one check box bound to an EditorSettings model. createControl loads the model's
 * PostChangeBehavior into the box, and that behavior must be NONE or FOCUS_NEXT_CHANGE. refresh
 * writes the box's state back through setFocusNextChange. createControl must run before
 * setListener or refresh, since both use the box it creates.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A panel to choose the behavior after a change.
 */
public final class StripeBehaviorPanel {
    private final EditorSettings model;
    private CheckBoxField view;

    public StripeBehaviorPanel(EditorSettings model) {
        this.model = model;
    }

    public Control createControl(Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        view = new CheckBoxField(CompareLabels.getFocusNextChangeLabel(), panel);
        PostChangeBehavior behavior = model.getPostChangeBehavior();
        Assertions.assertTrue(
            behavior == PostChangeBehavior.NONE || behavior == PostChangeBehavior.FOCUS_NEXT_CHANGE);
        boolean focusNextChange = behavior == PostChangeBehavior.FOCUS_NEXT_CHANGE;
        view.setChecked(focusNextChange);

        LayoutBuilder.create(panel).add(view);
        return panel;
    }

    public void setListener(MnemonicAssigner parent) {
        view.attachTo(parent);
    }

    public void refresh() {
        model.setFocusNextChange(view.isChecked());
    }
}

/*
 * Keeps SWT toggle buttons acting as a single choice. addButton creates each button, lays it out
 * through LayoutBuilder and stores its Runnable as the button's data. Clicking a button makes it
 * the only selected one through select, then runs its action. runSelected replays the selected
 * button's action without a click.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A group of toggle buttons, each with a distinct action, of which one is selected at a time.
 */
final class ToggleButtonGroup {

    private final Composite parent;
    private final List      buttons;
    private final LayoutBuilder layoutHelper;

    public ToggleButtonGroup(
            final Composite parent
                      ) {
        this.buttons = new ArrayList();
        this.parent = parent;

        // The parent's layout is cleared before LayoutBuilder takes over its children.
        parent.setLayout(null);
        layoutHelper = LayoutBuilder.create(parent);
    }

    public Button addButton(
            final String label,
            @Nullable final Image icon,
            final Runnable action
                           ) {
        int style = SWT.TOGGLE;
        // Buttons with an icon are left-aligned, and they are flat on platforms that need it.
        if (icon != null) {
            style |= SWT.LEFT;
        }
        if (Platform2.needsFlatButtons()) {
            style |= SWT.FLAT;
        }

        // Create button
        final Button button = new Button(parent, style);
        DisplayManager.getDispatcher().configure(button);
        button.setImage(icon);
        button.setText(label);
        button.addListener(SWT.Selection, new Listener() {
            public void handleEvent(
                    final Event e
                                   ) {
                // The selection is settled before the action runs, so the action sees this button
                // as the only selected one.
                select(button);
                action.run();
            }
        });
        // runSelected reads the action back from the button's data.
        button.setData(action);

        layoutHelper.add(button);
        layoutHelper.update();

        buttons.add(button);

        return button;
    }

    public void select(
            @NotNull final Button toSelect
                      ) {
        for (final Iterator i = buttons.iterator(); i.hasNext(); ) {
            final Button button = (Button) i.next();
            // Only toSelect ends up selected; passing a button that is not in the group clears
            // them all.
            button.setSelection(button == toSelect);
        }
    }

    public void runSelected() {
        for (final Iterator i = buttons.iterator(); i.hasNext(); ) {
            final Button button = (Button) i.next();
            // Only the first selected button's action runs; with none selected, nothing happens.
            if (button.getSelection()) {
                final Runnable action = (Runnable) button.getData();
                action.run();
                return;
            }
        }
    }

} // class ToggleButtonGroup

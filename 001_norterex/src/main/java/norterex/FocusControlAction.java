/*
 * Action that moves keyboard focus to the control it was built with, such as the page panel's
 * search field.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class FocusControlAction extends Action
{
    final Control control;

    FocusControlAction(PageTreePanel pageTreePanel, Control control)
    {
        this.control = control;
    }

    @Override
    protected void execute()
    {
        control.setFocus();
    }
}

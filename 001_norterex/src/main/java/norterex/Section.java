/*
 * Base for panel sections: subclasses supply a title and create their control, which build stores;
 * getControl returns null until build has run.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

abstract class Section {
    private Control control;

    protected Section() {
    }

    protected abstract String getTitle();
    protected abstract Control createControl(Composite parent);

    protected final void build(final Composite parent) {
        control = createControl(parent);
    }

    protected final Control getControl() {
        return control;
    }
}

/*
 * Supplies the panel section titled "Author", whose content control is a bare SWT label created
 * with no style bits and no text.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class AuthorSection extends Section {

    protected AuthorSection() {
    }

    @Override
    protected String getTitle() {
        return "Author";
    }

    @Override
    protected Control createControl(final Composite parent) {
        return new Label(parent, SWT.NONE);
    }
}

/*
 * Builds a composite holding only a spacer, via DialogBuilder, under the given parent and returns
 * it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class SpacerPanelFactory {
    public Control create(Composite parent) {
        DialogBuilder builder = new DialogBuilder(parent);
        builder.addSpacer();
        return builder.finishComposite();
    }
}

/*
 * Creates the notification panel inside a parent composite and keeps it fed with items from a
 * dispatcher; apply lets it serve as a Function from a Composite to the created Control.
 */
package norterex;

import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class NotificationViewFactory implements Function {
    private Dispatcher source;
    private NotificationService model;

    @NotNull
    public static Control create(Dispatcher source, NotificationService model, Composite parent) {
        NotificationPanel view = new NotificationPanel(model);
        Control rootControl = view.createControl(parent);
        // Passing null to moveAbove places the control above all its siblings.
        rootControl.moveAbove(null);
        // Each dispatched item is cast to a List and handed to setItems through
        // DisplayManager.asyncExec rather than set directly from the listener.
        source.addListener(item ->
                DisplayManager.asyncExec(() -> view.setItems((List) item), parent));
        return rootControl;
    }


    public Control createControl(Composite parent) {
        return create(source, model, parent);
    }

    @Override
    public Object apply(Object arg) {
        return createControl((Composite) arg);
    }
}

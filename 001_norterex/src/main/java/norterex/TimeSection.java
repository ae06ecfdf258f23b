/*
 * Section titled "Age" that holds a two-option radio field labeled "By"; any selection change
 * calls the subclass's onChange.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class TimeSection extends Section {

    private final String name;
    private RadioPairField timeSelector;

    protected abstract void onChange();

    protected TimeSection(final String name) {
        this.name = name;
    }

    @Override
    protected String getTitle() {
        return "Age";
    }

    @Override
    protected Control createControl(final Composite parent) {
        final Composite composite = WidgetFactory.createPanel(parent);
        // The options are name plus " Index" and "Time", so the name "Revision" gives "Revision
        // Index". The selector exists only after build, so isByTimeSelected needs build to have
        // run first.
        timeSelector = new RadioPairField("By", name + " Index", "Time", true, composite);
        timeSelector.addListener(new RadioPairFieldListener() {

            @Override
            public void onSelectionChanged(final RadioPairField field) {
                onChange();
            }
        });

        LayoutBuilder2.centered(composite).add(timeSelector);

        return composite;
    }

    public boolean isByTimeSelected() {
        return timeSelector.getSelectedButton();
    }
}

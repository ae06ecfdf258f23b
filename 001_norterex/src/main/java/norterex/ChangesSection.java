/*
 * Section titled "Changes Since" that holds a commit chooser. Whenever the chosen commit changes,
 * it calls the subclass's onChange, and callers read the choice back through getSelectedCommit.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

public abstract class ChangesSection extends Section {
    final NodeLabelProvider provider;
    private final String refName;
    ChoiceField changesCombo;

    protected abstract void onChange();

    protected ChangesSection(final NodeLabelProvider nodeLabelProvider, final String name) {
        this.provider = nodeLabelProvider;
        this.refName = name;
    }

    @Override
    protected String getTitle() {
        return "Changes Since";
    }

    @Override
    protected Control createControl(final Composite parent) {
        final Composite composite = WidgetFactory.createPanel(parent);

        // The combo is created only here, so changesCombo stays null until build has run.
        changesCombo = new ChangesCombo(this, refName, composite);
        Sizes.applyDefaults(changesCombo.getControl());
        changesCombo.addListener(new ChoiceFieldListener() {

            @Override
            public void onChoiceChanged(final Object source) {
                // Every choice change is forwarded without inspecting the new item.
                onChange();
            }
        });

        LayoutBuilder2.centered(composite).addOhFilled(changesCombo.getModel());

        return composite;
    }

    @Nullable
    public Commit getSelectedCommit() {
        // An empty combo yields null instead of being asked for a selection.
        if (changesCombo.getItemCount() == 0) {
            return null;
        }

        return (Commit) changesCombo.getSelectedItem();
    }
}

/*
 * Dialog that places a repository choice above content built by a subclass. createMainControl
 * creates the choice, lets the subclass fill its panel, and then reports the selection through
 * onRepositorySelected, both at build time and on every change. hasChildShells reads the final
 * choice and calls onRepositoryChanged before the superclass step runs. selectedRepository follows
 * the choice field.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog with a repository selector and content provided by subclasses.
 */
public abstract class RepositoryPickerPage extends ConfigurableDialog {

    private final List repositories;
    private ChoiceField repositoryCombo;
    private RepositoryId selectedRepository;

    protected abstract void createContent(Composite parent);

    protected abstract void onRepositorySelected(RepositoryId repository);

    protected abstract void onRepositoryChanged();

    protected RepositoryPickerPage(@NotNull List repositories, int magnitude, @NotNull String serializedContext, String file, String helpInput, @Nullable Image layoutForm, @NotNull ShellScope shellScope)
    {
        super(magnitude, serializedContext, file, helpInput, layoutForm, shellScope);
        this.repositories = repositories;
    }

    @Override
    @NotNull
    protected final Control createMainControl(@NotNull Composite lastComposite) {
        Composite composite = WidgetFactory.createPanel(lastComposite);
        this.repositoryCombo = new RepositoryIdChoiceField(this, "Repository", composite);
        this.repositoryCombo.setItems(this.repositories);
        this.repositoryCombo.addListener(event -> refreshSelection());
        // Needs a non-empty list, because getFirst throws on an empty one; refreshSelection below
        // replaces this value with the field's selection.
        this.selectedRepository = (RepositoryId)this.repositories.getFirst();
        Composite lastComposite3 = WidgetFactory.createPanel(composite);
        // The content is built before refreshSelection, so the subclass's controls already exist
        // when onRepositorySelected first runs.
        createContent(lastComposite3);
        refreshSelection();
        // Runs after the choice field is created, because applyFilter uses it.
        applyFilter(uiTracker);
        GridBuilder layout = GridBuilder.of(composite);
        layout.useDefaults();
        layout.spacing();
        layout.noMargins();
        layout.fillGrid();
        layout.makeColumnsEqual();
        layout.applyLayout();
        layout.add(repositoryCombo.getModel(), 0, 0);
        layout.addSpan(lastComposite3, 2, 0, 1, 3);
        return composite;
    }

    @Override
    protected final void hasChildShells() {
        // Re-reads the field so that getSelectedRepository returns the final choice by the time
        // onRepositoryChanged runs.
        this.selectedRepository = (RepositoryId)this.repositoryCombo.getSelectedItem();
        onRepositoryChanged();
        super.hasChildShells();;
    }

    protected void applyFilter(@NotNull MnemonicAssigner mnemonicAssigner) {
        this.repositoryCombo.addTo(mnemonicAssigner);
    }

    @NotNull
    public final RepositoryId getSelectedRepository() {
		return this.selectedRepository;
    }

    private void refreshSelection() {
        this.selectedRepository = (RepositoryId)this.repositoryCombo.getSelectedItem();
        onRepositorySelected(this.selectedRepository);
    }
}

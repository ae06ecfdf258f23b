/*
 * Dialog listing the candidate provider accounts sorted by label, with a preferred one
 * preselected. The chosen item is copied into selectedProvider when hasChildShells runs, and
 * resolveOrPrompt reads it from there.
 */
package norterex;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class ProviderSelectionDialog extends ConfigurableDialog {
    private final List providers;
    private ChoiceField accountViewer;
    /**
     * Starts as the first preferred candidate found, or null if none is preferred, and is replaced
     * by the viewer's selection in hasChildShells.
     */
    ProviderInfo selectedProvider;

    ProviderSelectionDialog(@NotNull ResourceUri repository, String apiName, @NotNull Set candidates, @NotNull Set preferred, @NotNull ShellScope context) {
        super(268437600, "sgProviderCredentialsAutoGeneratorSelector", "Select which " + apiName + " account to use", "Select which account you want to use for connecting to '" + repository.toEncodedString(false) + "'.", (Image)null, context);
        // Sorted copy used only for display order.
        this.providers = CollectionUtils.sortedCopy(candidates, Comparator.comparing(ProviderInfo::getLabel));
        Iterator candidateIterator = candidates.iterator();

        // Preselection follows the candidate set's iteration order, so with several preferred
        // candidates whichever comes first is chosen.
        while(candidateIterator.hasNext()) {
            ProviderInfo candidate = (ProviderInfo)candidateIterator.next();
            if (preferred.contains(candidate)) {
                this.selectedProvider = candidate;
                break;
            }
        }

        this.setTitle("Select " + apiName + " account");
        this.getLogger().setText("Confirm");
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite mainControl = WidgetFactory.createPanel(parent);
        this.accountViewer = new AccountLabelProvider(this, "Provider", mainControl);
        this.accountViewer.setItems(this.providers);
        // Preselects only when a preferred candidate exists; otherwise the viewer keeps its
        // default selection.
        if (this.selectedProvider != null) {
            this.accountViewer.setSelectedItem(this.selectedProvider);
        }

        this.accountViewer.addListener(this.uiTracker);
        LayoutBuilder2.centered(mainControl).addFilled(this.accountViewer.getModel());
        return mainControl;
    }

    @Override
    protected void hasChildShells() {
        // Reads the selection before delegating, so selectedProvider holds the user's choice.
        this.selectedProvider = (ProviderInfo)this.accountViewer.getSelectedItem();
        super.hasChildShells();
    }
}

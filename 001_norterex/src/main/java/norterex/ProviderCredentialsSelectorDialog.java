/*
 * Lets the user pick which hosting account to use for a repository URL. Accounts appear in a combo
 * box sorted by label, and on OK the chosen ProviderStore is kept in selectedProvider. When
 * saveSelection is false, the dialog shows a warning and wraps the combo in a tooltip panel. The
 * tooltip explains that the choice cannot be stored because the credential request lacks a URL
 * path.
 */
package norterex;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class ProviderCredentialsSelectorDialog extends BaseDialog2 {
    @NotNull
    private final ResourceUri repository;
    private final List accounts;
    private final boolean saveSelection;
    private ChoiceField providerCombo;
    /**
     * Stays null unless the dialog is confirmed through onOk.
     */
    ProviderStore selectedProvider;

    ProviderCredentialsSelectorDialog(@NotNull ResourceUri repository,
        String serviceName,
        @NotNull List accounts,
        boolean saveSelection,
        @NotNull ShellScope conflictHandler) {
        super(268437600,
            "sgProviderCredentialsAutoGeneratorSelector",
            "Select which " + serviceName + " account to use",
            "Select which account you want to use for connecting to '" + repository.toEncodedString(false) + "'.",
            null,
            conflictHandler);
        this.repository = repository;
        // Ordered by label with natural String order, which is the order shown in the combo; for
        // example, 'Zed' comes before 'alice' because uppercase sorts first.
        this.accounts = CollectionUtils.sortedCopy(accounts, Comparator.comparing(ProviderStore::getLabel));
        this.saveSelection = saveSelection;

        this.setTitle("Select " + serviceName + " account");
        this.getOkButton().setText("Confirm");
        if (!saveSelection) {
            this.setWarning("Your selection will not be saved. Hover over the warning icon for more information.");
        }
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite composite) {
        Composite panel = WidgetFactory.createPanel(composite);
        // Without saveSelection the combo gets a tooltip wrapper with a warning icon; otherwise
        // the shared PASSTHROUGH wrapper is used.
        ContentWrapper wrapper = !this.saveSelection ? new TooltipPanel(true, Icons.getWarningSmall()) : TooltipPanel.PASSTHROUGH;
        this.providerCombo = new ProviderSelectorLabelProvider(this, "Provider", panel, wrapper, true);
        if (wrapper instanceof TooltipPanel) {
            TooltipPanel tooltipPanel = (TooltipPanel)wrapper;
            // Explains why the selection cannot be stored for this URL.
            tooltipPanel.configureTooltip("urlPathMissing", (Consumer<StyledTextWriter>)((i) -> {
                i.getLogger("Git is requesting credentials for ");
                i.setPath(this.repository.asString());
                i.getLogger(" however NorteRex expects a path to be present for this URL.");
                i.setIndex(2);
                i.getLogger("Usually, this is caused by configuring NorteRex as ");
                i.setLabel("credential.helper");
                i.getLogger(" in some of your Git configuration files, but missing to configure ");
                i.setLabel("credential.useHttpPath=true");
                i.getLogger(".");
                i.setIndex(2);
                i.getLogger("You can now select which account should be used to generate credentials, however this selection won't be stored until ");
                i.setLabel("credential.useHttpPath=true");
                i.getLogger(" configuration is present.");
            }));
        }

        this.providerCombo.setItems(this.accounts);
        // The dialog's uiTracker listens to the combo for selection changes.
        this.providerCombo.addListener(this.uiTracker);
        LayoutBuilder.centered(panel).addFilled(this.providerCombo.getModel());
        return panel;
    }

    @Override
    protected void onOk() {
        // The selection is read before super.onOk, so selectedProvider is set by the time the
        // dialog finishes.
        this.selectedProvider = (ProviderStore)this.providerCombo.getSelectedItem();
        super.onOk();
    }
}

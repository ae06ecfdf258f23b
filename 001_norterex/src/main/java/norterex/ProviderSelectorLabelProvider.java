package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Combo of accounts shown by their label; the owner dialog is accepted but not kept.
 */
class ProviderSelectorLabelProvider extends BranchComboBox<Repository2> {
    ProviderSelectorLabelProvider(ProviderCredentialsSelectorDialog owner, String label, Composite parent, ContentWrapper wrapper, boolean flag) {
        super(label, parent, wrapper, flag);
    }

    @Override
    @NotNull
    protected String providerLabel(@NotNull Repository2 repository) {
        String label = repository.getLabel();
        return label;
    }
}

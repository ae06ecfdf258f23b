/*
 * Combo box field of ProviderStore items that shows each item as its label; the label, parent,
 * wrapper and flag go to ChoiceField.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class ProviderSelectorLabelProvider extends ChoiceField<ProviderStore> {
    ProviderSelectorLabelProvider(ProviderCredentialsSelectorDialog owner, String label, Composite parent, ContentWrapper wrapper, boolean flag) {
        super(label, parent, wrapper, flag);
    }

    @Override
    @NotNull
    protected String formatItem(@NotNull ProviderStore repository) {
        String label = repository.getLabel();
        return label;
    }
}

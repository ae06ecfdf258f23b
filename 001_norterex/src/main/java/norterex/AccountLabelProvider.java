/*
 * Choice field for the provider selection dialog that shows each item, cast to ProviderInfo, by
 * its label.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class AccountLabelProvider extends ChoiceField {
    AccountLabelProvider(ProviderSelectionDialog providerSelectionDialog, String label, Composite mainControl) {
        super(label, mainControl);
    }

    @NotNull
    protected String getAccountName(@NotNull ProviderInfo item) {
        return item.getLabel();
    }

    @Override
    @NotNull
    protected String formatItem(@NotNull Object item) {
        return this.getAccountName((ProviderInfo)item);
    }
}

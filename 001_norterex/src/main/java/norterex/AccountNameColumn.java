/*
 * Table column that shows each provider account as plain text, using the account's label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AccountNameColumn extends DelegatingComparator {

    AccountNameColumn(final HostingProvidersTab tab, final String header) {
        super(header);
    }

    @Override
    public String toText(@NotNull final Object element) {
        return ((ProviderStore) element).getLabel();
    }
}

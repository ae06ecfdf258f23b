package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows each account's label as the Name column text.
 */
class AccountNameColumn extends DelegatingComparator<ProviderStore> {

    AccountNameColumn(final HostingProvidersTab tab, final String header) {
        super(header);
    }

    @Override
    public String getName(@NotNull final ProviderStore element) {
        return element.getLabel();
    }
}

/*
 * Table column for account cells. Each row's text is produced by the hosting provider looked up by
 * the row's name, which renders the account into the styled output.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AccountComparator extends TableColumn<ProviderStore> {

    AccountComparator(final HostingProvidersTab tab, final String header) {
        super(header);
    }

    @Override
    protected void renderCell(@NotNull final ProviderStore element, @NotNull final StyledTextSink output) {
        HostingProviders.getProviderById(element.getName()).applyTo(element, output);
    }

    @Override
    public int compare(@NotNull final ProviderStore element1, @NotNull final ProviderStore element2, final boolean columnIsAscending) {
        return 0;
    }
}

/*
 * Value object holding an account's name, URL and resource URI, all final. getName and
 * getDisplayName return the same stored name.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class HostingAccountInfo
{
    private final String name;
    private final String url;
    private final ResourceUri credentials;

    /**
     * Maps each repository choice in order: its label becomes the name, its description the URL
     * and its repository the resource URI. An empty input gives an empty list.
     */
    public static List fromList(final List toBeAddedAaccounts) {
        final List accounts = new ArrayList();
        for (final RepositoryChoice iAcc : (List<RepositoryChoice>) toBeAddedAaccounts) {
            accounts.add(new HostingAccountInfo(iAcc.getLabel(), iAcc.getDescription(), iAcc.getRepository()));
        }
        return accounts;
    }

    public HostingAccountInfo(@NotNull final String name, @NotNull final String url, @NotNull final ResourceUri credentials) {
        this.name = name;
        this.url = url;
        this.credentials = credentials;
    }

    @NotNull
    public ResourceUri getCredentials() {
        final ResourceUri credentials = this.credentials;
        return credentials;
    }

    @NotNull
    public String getDisplayName() {
        final String name = this.name;
        return name;
    }

    @NotNull
    public String getName() {
        final String name = this.name;
        return name;
    }

    @NotNull
    public String getUrl() {
        final String url = this.url;
        return url;
    }
}

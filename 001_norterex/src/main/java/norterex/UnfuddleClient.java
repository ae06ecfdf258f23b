/*
 * Lists the git repositories of an Unfuddle account. createProvider builds the ProviderDefinition
 * whose texts CredentialsEditor shows and wraps it in an UnfuddleProvider; authorize casts to
 * CredentialsSettings, fetches the repository list as XML from the account's subdomain through
 * XmlHostingClient.fetchDocument, and turns each child element whose system is git into a
 * HostingAccountInfo with an SSH-style URI.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class UnfuddleClient extends XmlHostingClient {

    public static HostingProviderBase createProvider(@NotNull ProxySettings context) {
        ProviderDefinition definition = new ProviderDefinition(
                "http://unfuddle.com/accounts/plans",
                "unfuddle.com",
                "Please enter the domain name from your unfuddle account.",
                "Please enter the user name from your unfuddle account.",
                "Please enter the password for your unfuddle account.",
                "Use the same login information as for the unfuddle website.",
                "If you don't have an unfuddle account yet, but want to use unfuddle, please register at unfuddle.com.",
                "Use the password from the unfuddle website.");
        // No hint is given, so the provider is built with null there.
        return new UnfuddleProvider("unfuddle", "Unfuddle", null, definition, context);
    }

    public UnfuddleClient(@NotNull UrlOpener connector) {
        super(connector);
    }

    @Override
    public String getName() {
        return "unfuddle.com";
    }

    public AuthorizationResult listRepositories(@NotNull CredentialsSettings account) throws IOException {
        String domain = account.getDomain();
        String userName = account.getUserName();
        List repositories = this.fetchRepositories(domain, userName, account.getPassword());
        return new AuthorizationResult(repositories);
    }

    List fetchRepositories(String domain, String userName, String password) throws IOException {
        try {
            ElementHolder doc = this.fetchDocument(domain + ".unfuddle.com/api/v1/repositories", userName, password);
            List repositories = new ArrayList();
            // Each child of the root element is one repository.
            Iterator iterator = doc.getElement().getChildren();

            while (iterator.hasNext()) {
                XmlElement repositoryElement = (XmlElement) iterator.next();
                addRepository(repositoryElement, domain, repositories);
            }

            return repositories;
        } catch (ConfigFormatException e) {
            // Parse errors are wrapped so callers only handle IOException.
            throw new IOException(e);
        }
    }

    private static void addRepository(XmlElement repositoryElement, String domain, List repositories) throws ConfigFormatException {
        String name = XmlUtil.getChild(repositoryElement, "title").getText();
        String system = XmlUtil.getChild(repositoryElement, "system").getText();
        // Repositories of any other system are skipped.
        if ("git".equals(system)) {
            ResourceUri uri = ResourceUri.parse("git@" + domain + ".unfuddle.com" + ":" + domain + "/" + name + ".git");
            // The description is left empty.
            repositories.add(new HostingAccountInfo(name, "", uri));
        }
    }

    @Override
    public AuthorizationResult authorize(@NotNull CachedProvider config) throws IOException {
        // Casts, so config must be CredentialsSettings.
        return this.listRepositories((CredentialsSettings) config);
    }
}

/*
 * Lists a Beanstalk user's Git repositories. create builds the descriptor with the prompt texts,
 * including the reminder that the Developer API must be enabled. authorize reads domain, user name
 * and password from the credentials and fetches the repositories XML from the account's own
 * subdomain. Each repository element whose vcs is git becomes an entry, and XML format errors are
 * wrapped as IOException.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BeanstalkProvider
	extends XmlHostingClient {
  public static HostingProviderBase create(@NotNull ProxySettings factory) {
    ProviderDefinition providerInfo = new ProviderDefinition("http://beanstalkapp.com/pricing", "beanstalkapp.com",
      "Please enter the domain name from your beanstalk account.",
      "Please enter the user name from your beanstalk account.",
      "Please enter the password for your beanstalk account.",
      "Use the same login information as for the beanstalk website and make sure that for 'My Profile' - 'Account' - 'Account Settings' - 'Developer API' is enabled.",
      "If you don't have an beanstalk account yet, but want to use beanstalk, please register at beanstalk.com.",
      "Use the password from the beanstalk website."
    );
    return new BeanstalkServiceDescriptor("beanstalk", "Beanstalk", null, providerInfo, factory);
  }

  public BeanstalkProvider(@NotNull UrlOpener opener) {
    super(opener);
  }

  @Override
  public String getName() {
    return "beanstalkapp.com";
  }

  @Override
  public AuthorizationResult authorize(@NotNull CachedProvider credentials) throws IOException {
    return this.listRepositories((CredentialsSettings)credentials);
  }

  public AuthorizationResult listRepositories(@NotNull CredentialsSettings credentials) throws IOException {
    String domain = credentials.getDomain();
    String user = credentials.getUserName();
    String password = credentials.getPassword();
    List<HostingAccountInfo> list = this.fetchRepositories(domain, user, password);
    return new AuthorizationResult(list);
  }

  List fetchRepositories(String domain, String user, String password) throws IOException {
    try {
      ElementHolder holder;
      try {
        // The host is built from the user's domain: domain "acme" gives
        // "acme.beanstalkapp.com/api/repositories.xml".
        holder = this.fetchDocument(domain + ".beanstalkapp.com/api/repositories.xml", user, password);
      }
      catch (HttpStatusException e) {
        if (e.getStatusCode() == 401) {
          // A 401 here usually means the API is turned off in the account settings, so the message
          // says so.
          throw new IOException("Unauthorized request (HTTP 401); did you forget to enable the API in your beanstalk account?");
        }
        throw e;
      }

      List list = new ArrayList();
      // Each child of the root element is one repository.
      Iterator iterator = holder.getElement().getChildren();
      while (iterator.hasNext()) {
        XmlElement xmlRepository = (XmlElement)iterator.next();
        addRepository(xmlRepository, list);
      }

      return list;
    }
    catch (ConfigFormatException e) {
      throw new IOException(e);
    }
  }

  private static void addRepository(XmlElement xmlRepository, List list) throws ConfigFormatException {
    String name = XmlUtil.getChild(xmlRepository, "name").getText();
    XmlElement elementVcs = XmlUtil.getChild(xmlRepository, "vcs");
    // Only a vcs text of exactly "git" is kept; any other value skips the repository without
    // error.
    if ("git".equals(elementVcs.getText())) {
      XmlElement elementUrl = XmlUtil.getChild(xmlRepository, "repository-url");
      ResourceUri repoUrl = ResourceUri.parse(elementUrl.getText());

      HostingAccountInfo repository = new HostingAccountInfo(name, "", repoUrl);
      list.add(repository);
    }

  }

}

/*
 * Local Variables:
mode: java
c-basic-offset: 2
tab-width: 2
End:
*/

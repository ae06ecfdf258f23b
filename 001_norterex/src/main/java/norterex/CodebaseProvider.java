package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lists Git repositories of a Codebase account using its XML API: first the projects, then the
 * repositories of each project.
 */
public final class CodebaseProvider
	extends XmlHostingClient {
  /**
   * The definition holds the texts shown in the account dialog; the proxy settings are used each
   * time a lister is created.
   */
  public static HostingProviderBase create(@NotNull ProxySettings factory) {
    ProviderDefinition providerInfo = new ProviderDefinition("http://www.codebasehq.com/pricing", "codebasehq.com",
      "Please enter the account name from your codebase account.",
      "Please enter the user name from your codebase account.",
      "Please enter the API key of your codebase account.",
      "Use the account name and user name from the codebase website and the API key from 'My Profile' - 'API Credentials'.",
      "If you don't have a codebase account yet, but want to use codebase, please register at codebasehq.com.",
      "Use the API key from the codebase website."
    );
    return new ServiceDescriptor("codebase", "Codebase", null, providerInfo, factory);
  }

  public CodebaseProvider(@NotNull UrlOpener opener) {
    super(opener);
  }

  @Override
  public String getName() {
    return "codebasehq.com";
  }

  @Override
  public AuthorizationResult authorize(@NotNull CachedProvider credentials) throws IOException {
    // The credentials must be CredentialsSettings; any other kind fails with a ClassCastException.
    return this.listRepositories((CredentialsSettings)credentials);
  }

  public AuthorizationResult listRepositories(@NotNull CredentialsSettings credentials) throws IOException {
    // The API authenticates as "account/user" with the API key as password.
    String user = credentials.getDomain() + "/" + credentials.getUserName();
    String password = credentials.getPassword();
    List<HostingAccountInfo> list = this.fetchRepositories(user, password);
    return new AuthorizationResult(list);
  }

  /**
   * One request lists the projects and one more per project lists its repositories, so n projects
   * cost n + 1 requests. Any failed request ends the whole listing.
   */
  List fetchRepositories(String user, String password) throws IOException {
    try {
      List list = new ArrayList();
      Iterator projects = this.fetch("api3.codebasehq.com/projects", user, password).getElement().getChildren();
      while (projects.hasNext()) {
        XmlElement xmlProject = (XmlElement)projects.next();
        // The project's permalink is its path segment in the repositories URL.
        String project = XmlUtil.getChild(xmlProject, "permalink").getText();
        Iterator repositories = this.fetch("api3.codebasehq.com/" + project + "/repositories", user, password).getElement().getChildren();
        while (repositories.hasNext()) {
          XmlElement xmlRepository = (XmlElement)repositories.next();
          addRepository(xmlRepository, list);
        }
      }

      return list;
    }
    catch (ConfigFormatException e) {
      throw new IOException(e);
    }
  }

  private ElementHolder fetch(String name, String user, String password) throws IOException, ConfigFormatException {
    try {
      return this.fetchDocument(name, user, password);
    }
    catch (HttpStatusException e) {
      // A 401 means the account, user or API key was rejected; other HTTP errors pass on
      // unchanged.
      if (e.getStatusCode() == 401) {
        throw new IOException("Unauthorized request (HTTP 401).");
      }
      throw e;
    }
  }

  private static void addRepository(XmlElement xmlRepository, List list) throws ConfigFormatException {
    String name = XmlUtil.getChild(xmlRepository, "name").getText();
    XmlElement elementScm = XmlUtil.getChild(xmlRepository, "scm");
    // Repositories whose scm value is not exactly "git" are skipped.
    if ("git".equals(elementScm.getText())) {
      XmlElement elementUrl = XmlUtil.getChild(xmlRepository, "clone-url");
      ResourceUri repoUrl = ResourceUri.parse(elementUrl.getText());

      // The description stays empty; the clone URL from the reply is used as it is.
      HostingAccountInfo repository = new HostingAccountInfo(name, "", repoUrl);
      list.add(repository);
    }
  }

  /**
   * Provider entry that creates a Codebase lister using the stored proxy settings for each shell.
   */
  private static final class ServiceDescriptor
    extends HostingProviderBase {
    final ProxySettings settings;

    ServiceDescriptor(String name, String displayName, String iconType, ProviderDefinition providerInfo, ProxySettings settings) {
      super(name, displayName, iconType, providerInfo);
      this.settings = settings;
    }

    @NotNull
    @Override
    public HostingProviderAuthenticator createPanel(@NotNull ShellScope shell) {
      DefaultUrlOpener opener = new DefaultUrlOpener(this.settings, shell);
      return new CodebaseProvider(opener);
    }
  }
}

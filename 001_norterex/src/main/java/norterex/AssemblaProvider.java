/*
 * Lists an Assembla user's Git repositories. create builds the descriptor with the prompt texts,
 * and the descriptor creates this lister with a URL opener. authorize fetches the user's spaces
 * document with user name and password, then collects the URL of each Git tool found in each
 * space. HTTP 401 and XML format errors reach the caller as IOException.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class AssemblaProvider
	extends XmlHostingClient
	{
	public static HostingProviderBase create(@NotNull ProxySettings factory) {
		ProviderDefinition providerInfo = new ProviderDefinition("http://www.assembla.com", null, null,
			"Please enter the user name from your assembla account.",
			"Please enter the password for your assembla account.",
			"Use the same login information as for the assembla website.",
			"If you don't have an assembla account yet, but want to use assembla, please register at assembla.com.",
			"Use the password from the assembla website."
		);
		return new AssemblaServiceDescriptor("assembla", "Assembla", null, providerInfo, factory);
		}

	AssemblaProvider(@NotNull UrlOpener opener) {
		super(opener);
		}

	@Override
	public String getName() {
		return "assembla.com";
		}

	public AuthorizationResult listRepositories(@NotNull CredentialsSettings credentials) throws IOException {
		ElementHolder holder;
		try {
			holder = this.fetchDocument("www.assembla.com/spaces/my_spaces", credentials.getUserName(), credentials.getPassword());
			}
		catch (HttpStatusException e) {
			// A 401 becomes an IOException with a readable message; any other status is rethrown
			// unchanged.
			if (e.getStatusCode() == 401)
				throw new IOException("Unauthorized request (HTTP 401).");
			else
				throw e;
			}
		catch (ConfigFormatException e) {
			throw new IOException(e);
			}

		try {
			List<HostingAccountInfo> repositories = new ArrayList<>();
			Iterator iterator = holder.getElement().getChildren();
			// Each child of the root element is one space.
			while (iterator.hasNext()) {
				XmlElement xmlRepository = (XmlElement)iterator.next();
				addRepository(xmlRepository, repositories);
				}

			return new AuthorizationResult(repositories);
			}
		catch (ConfigFormatException e) {
			// The whole document is logged as XML before wrapping, so the unexpected structure can
			// be seen.
			String xml = toXmlString(holder);
			LOG.error(xml, e);
			throw new IOException(e);
			}
		}

	/**
	 * Only tools whose url element has type "GitTool" are added, each named after its space with
	 * an empty second field; a space with two Git tools adds two entries with the same name, and a
	 * space with none adds nothing.
	 */
	private static void addRepository(XmlElement xmlRepository, List list)
		throws ConfigFormatException {
		String name = XmlUtil.getChild(xmlRepository, "name").getText();
		XmlElement elementRepositories = XmlUtil.getChild(xmlRepository, "spaces-tools");
		Iterator iterator = XmlUtil.getChildren(elementRepositories, "spaces-tool").iterator();
		while (iterator.hasNext()) {
			XmlElement xmlTool = (XmlElement)iterator.next();
			XmlElement xmlUrl = XmlUtil.getChild(xmlTool, "url");
			if ("GitTool".equals(xmlUrl.getAttribute("type"))) {
				ResourceUri repoUrl = ResourceUri.parse(xmlUrl.getText());

				HostingAccountInfo repository = new HostingAccountInfo(name, "", repoUrl);
				list.add(repository);
				}
			}
		}

	@Override
	public AuthorizationResult authorize(@NotNull CachedProvider credentials) throws IOException {
		return this.listRepositories((CredentialsSettings)credentials);
		}
	}

/*
 * Local Variables:
mode: java
c-basic-offset: 2
tab-width: 2
End:
*/

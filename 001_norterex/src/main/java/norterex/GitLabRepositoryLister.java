/*
 * Authenticator for GitLab accounts. authorize builds a client the same way AbstractHostingService
 * does and returns the member projects followed by the starred projects. getName reports the host
 * of the last config built here.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GitLabRepositoryLister implements HostingProviderAuthenticator {
	final AbstractHostingService service;
	final ShellScope conflictHandler;
	/**
	 * Null until listRepositories runs; before that getName falls back to the gitlab.com host.
	 */
	private GitLabConfig getUrl;

	GitLabRepositoryLister(AbstractHostingService service, ShellScope conflictHandler) {
		this.service = service;
		this.conflictHandler = conflictHandler;
	}

	@Override
	public String getName() {
		ResourceUri baseUrl;
		if (this.getUrl != null) {
			baseUrl = this.getUrl.getBaseUrl();
		} else {
			baseUrl = ResourceUri.parse("http://gitlab.com");
		}
		String result = baseUrl.getHost(false);
		// Falls back to "<unknown>" when no host can be read from the URL.
		return result != null ? result : "<unknown>";
	}

	public AuthorizationResult listRepositories(@NotNull GitLabAccount credentials) throws IOException, GitException {
		DefaultUrlOpener opener = new DefaultUrlOpener(service.settings, this.conflictHandler);

		this.getUrl = GitLabConfiguration.createClient(credentials, this.service.account);
		RepositorySession prompt = GitLabClient.createClient(credentials, this.service.context, this.service.account, opener, this.conflictHandler, null);
		GitLabClient client = new GitLabClient(this.getUrl, prompt, opener, this.service.context, this.conflictHandler, null);
		GitLabUserApi api = new GitLabUserApi(client);
		List<HostingAccountInfo> infos = new ArrayList<>();

		// Member and starred lists are appended without deduplication, so a starred member project
		// appears twice.
		List<SiteProject> projects = api.getMemberProjects();
		infos.addAll(HostingAccountInfo.fromList(projects));

		List<SiteProject> repositories = api.getStarredProjects();
		infos.addAll(HostingAccountInfo.fromList(repositories));

		return new AuthorizationResult(infos);
	}

	@Override
	public AuthorizationResult authorize(@NotNull CachedProvider credentials) throws IOException, GitException {
		return this.listRepositories((GitLabAccount)credentials);
	}
}

/*
 * Local Variables:
mode: java
c-basic-offset: 2
tab-width: 2
End:
*/

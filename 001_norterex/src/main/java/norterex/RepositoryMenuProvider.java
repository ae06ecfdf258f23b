/*
 * Supplies menus for a GitHub account's query options. Each request gets a new RepositoryMenu,
 * which reads the account and the refresh listener from this object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepositoryMenuProvider implements HostingProviderResultSource {
	final GitHubAccount account;
	final Refreshable listener;

	RepositoryMenuProvider(AbstractGitHubHosting hostingProvider, GitHubAccount gitHubAccount, Refreshable refreshable) {
		this.account = gitHubAccount;
		this.listener = refreshable;
	}

	@Override
	@NotNull
	public MenuFiller getMenuFiller() {
		return new RepositoryMenu(this);
	}
}

/*
 * Fills a menu with three toggle items for the account's own, top and starred repository queries.
 * Each item flips one flag on the account and carries the provider's refresh listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepositoryMenu implements MenuFiller {
	final RepositoryMenuProvider menuProvider;

	RepositoryMenu(RepositoryMenuProvider menuProvider) {
		this.menuProvider = menuProvider;
	}

	@Override
	public void fillMenu(@NotNull MenuBuilder menu2) {
		// The flags are read once while the menu is built. Each activator captures its value and
		// sets the negation, so an item always toggles relative to the state shown.
		boolean queryOwn = this.menuProvider.account.isQueryOwnRepositories();
		boolean queryTop = this.menuProvider.account.isQueryTopRepositories();
		boolean queryStarred = this.menuProvider.account.isQueryStarredRepositories();
		GitHubAccount gitHubAccount = this.menuProvider.account;
		// An item is disabled while it is the only option on, so turning one off can never leave all
		// three off.
		addMenuItem("Own Repositories", queryOwn, queryOwn && !queryTop && !queryStarred, () -> gitHubAccount.setQueryOwnRepositories(!queryOwn), this.menuProvider.listener, menu2);
		GitHubAccount gitHubAccount2 = this.menuProvider.account;
		// For example, with own off, top on and starred off, this item is disabled while the other
		// two stay enabled.
		addMenuItem("Top Repositories", queryTop, queryTop && !queryOwn && !queryStarred, () -> gitHubAccount2.setQueryTopRepositories(!queryTop), this.menuProvider.listener, menu2);
		GitHubAccount gitHubAccount3 = this.menuProvider.account;
		addMenuItem("Starred Repositories", queryStarred, queryStarred && !queryOwn && !queryTop, () -> gitHubAccount3.setQueryStarredRepositories(!queryStarred), this.menuProvider.listener, menu2);
	}

	private static void addMenuItem(
			@NotNull String caption,
			boolean selected,
			boolean disabled,
			@NotNull Runnable activator,
			@NotNull Refreshable listener,
			@NotNull MenuBuilder menu2) {
		menu2.add(new RepositoryMenuItem(caption, selected, disabled, activator, listener));
	}
}

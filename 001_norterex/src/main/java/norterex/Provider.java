package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Provider {

	/**
	 * Settings supply the location and credentials that fetching relies on.
	 */
	@NotNull
	ProviderSettings getSettings();

	@NotNull
	RepositoryClient openClient();
	/**
	 * Lists branches and tags.
	 *
	 * @param limits limits
	 * @return listing
	 */
	@NotNull
	RefListing fetchRefs(@NotNull final PullRequestQuery limits) throws GitException;

	/**
	 * Returns the fetch state or <code>null</code>.
	 *
	 * @return fetch state or <code>null</code>
	 */
	@Nullable
	FetchState fetchState() throws GitException;

	/**
	 * Updates a reference.
	 *
	 * @param ref    reference
	 * @param actor second reference or <code>null</code>
	 */
	void updateRef(@NotNull final CommitRef3 ref, @Nullable final CommitRef3 actor) ;

	/**
	 * Fetches the given item.
	 *
	 * @param item    item
	 */
	void fetch(@NotNull GitHubPullRequest item) throws GitException;

	/**
	 * Pushes the given item.
	 *
	 * @param item    item
	 */
	void push(@NotNull final GitHubPullRequest item) throws GitException;

}

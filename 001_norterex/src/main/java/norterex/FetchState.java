package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a refresh of a GitHub repository's pull requests found: the pull requests listed for the
 * user, the user, and the repository's details.
 */
public final class FetchState {
	@NotNull
	private final List items;
	@NotNull
	private final AuthorName author;
	@NotNull
	private final GitHubRepositoryInfo repositoryInfo;

	public FetchState(@NotNull List items, @NotNull AuthorName author, @NotNull GitHubRepositoryInfo repositoryInfo) {
		// The list is kept as given, not copied, so later changes to it show through getItems.
		this.items = items;
		this.author = author;
		this.repositoryInfo = repositoryInfo;
	}

	@NotNull
	public List getItems() {
		return items;
	}

	@NotNull
	public AuthorName getAuthor() {
		return author;
	}

	@NotNull
	public GitHubRepositoryInfo getRepositoryInfo() {
		return repositoryInfo;
	}
}

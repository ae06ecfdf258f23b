/*
 * Immutable description of one GitHub repository offered as a RepositoryChoice, pairing its id
 * with a clone URL, optional title, upstream, options and enabled flag. The choice's label is the
 * lowercase owner and its description the lowercase repository name, both read from the
 * GitHubRepository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitHubRepositoryInfo implements RepositoryChoice {

	private final GitHubRepository repository;

	@Nullable
	private final String title;

	private final String owner;

	private final ResourceUri url;

	private final GitHubRepository upstream;

	private final CommitRef3 options;

	/**
	 * A boxed Boolean, so null is possible besides true and false.
	 */
	private final Boolean enabled;

	public GitHubRepositoryInfo(
			@NotNull GitHubRepository repository,
			@Nullable String title,
			@NotNull String owner,
			@NotNull ResourceUri url,
			@Nullable GitHubRepository upstream,
			@Nullable CommitRef3 options,
			Boolean enabled) {

		this.repository = repository;
		this.title = title;
		this.owner = owner;
		this.url = url;
		this.upstream = upstream;
		this.options = options;
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return owner + "/" + repository;
	}

	@Override
	@NotNull
	public ResourceUri getRepository() {
		return url;
	}

	@Override
	@NotNull
	public String getLabel() {

		String r = repository.getHost();
		return r;
	}

	@Override
	@NotNull
	public String getDescription() {

		String r = repository.getDisplayName();
		return r;
	}

	@NotNull
	public GitHubRepository getGitHubRepository() {
		return repository;
	}

	@NotNull
	public String getTitle() {

		// The constructor accepts a null title, yet this getter is declared non-null and routes
		// through requireNotNull, so call it only when a title was supplied.
		String r = Assertions.requireNotNull(title);
		return r;
	}

	@Nullable
	public GitHubRepository getUpstream() {
		return upstream;
	}

	@Nullable
	public CommitRef3 getOptions() {
		return options;
	}

	@Nullable
	public Boolean getEnabled() {
		return enabled;
	}
}

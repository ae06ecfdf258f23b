/*
 * Holds a repository and site with an optional author name and a raw item list; the constructor
 * stores the list reference as given, without copying it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubCommitInfo {

	public final GitHubRepository key;
	@NotNull
	public final GitHubSite value;
	@Nullable
	public final AuthorName extra;
	public final List items;

	public GitHubCommitInfo(@NotNull final GitHubRepository key, @NotNull final GitHubSite value, @Nullable final AuthorName extra, @NotNull final List items) {
		this.key = key;
		this.value = value;
		this.extra = extra;
		this.items = items;
	}
}

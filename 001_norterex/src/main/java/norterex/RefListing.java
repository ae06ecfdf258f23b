/*
 * Holds a head name with branch, tag and pull request lists; the lists are raw and stored as
 * passed, without copying.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Contains branch and tag listings.
 */
public class RefListing {

	public final AuthorName head;
	public final List branches;
	public final List tags;
	@NotNull
	public final List pullRequests;

	public RefListing(@NotNull final AuthorName head, @NotNull final List branches, @NotNull final List tags, @NotNull final List pullRequests) {
		this.head = head;
		this.branches = branches;
		this.tags = tags;
		this.pullRequests = pullRequests;
	}
}

/*
 * Directed relation linking a Bitbucket repository to a pull request's revision details, with the
 * direction (in, out or inout) chosen by the caller. The constructor is private, so instances come
 * only from create.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RepositoryPullRequest extends DirectedRelation {
    @NotNull
    public static RepositoryPullRequest create(@NotNull BitbucketRepositoryId repository, @NotNull Direction direction,
                                               @NotNull RevisionDetails edge) {
        return new RepositoryPullRequest(repository, direction, edge);
    }


    private RepositoryPullRequest(@NotNull BitbucketRepositoryId repository, @NotNull Direction direction, @NotNull RevisionDetails edge) {
        super(repository, direction, edge);
    }
}

/*
 * Pairs a token source with a GitLab account. The getter exposes the token source, and dispose
 * calls removeClient on the account.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RepositorySession {
    @NotNull
    private final TokenSource repository;
    @NotNull
    private final GitLabAccount hook;

    public RepositorySession(@NotNull TokenSource repository, @NotNull GitLabAccount hook) {
        this.repository = repository;
        this.hook = hook;
    }

    @NotNull
    public TokenSource getRepository() {
        return repository;
    }

    public void dispose() {
        hook.removeClient();
    }
}

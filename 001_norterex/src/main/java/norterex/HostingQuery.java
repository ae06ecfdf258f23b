/*
 * Base for hosting queries: keeps the ref-name set, exposed as the repository, for subclasses.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class HostingQuery {
    private final RefNameSet repository;

    protected HostingQuery(@NotNull RefNameSet repository) {
        this.repository = repository;
    }

    @NotNull
    public RefNameSet getRepository() {
        return this.repository;
    }
}

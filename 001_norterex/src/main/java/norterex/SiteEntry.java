/*
 * Links a remote to its matched repository; the id and site getters read straight from that
 * MatchedRepository, whose site list cannot be changed.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SiteEntry<S, R extends RepositoryId> {

    private final Remote site;
    @NotNull
    private final MatchedRepository<S, R> repo;

    public SiteEntry(@NotNull Remote site, @NotNull MatchedRepository<S, R> repo) {
        this.site = site;
        this.repo = repo;
    }

    @NotNull
    public Remote getSite() {
        return site;
    }

    @NotNull
    public R getRepositoryId() {
        return repo.id;
    }

    @NotNull
    public List<SiteMatch<S>> getSites() {
        return repo.sites;
    }

}

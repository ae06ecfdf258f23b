package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One remote with the repository it was matched to and all sites of that match.
 */
public class SiteEntry {

    private final Remote site;
    @NotNull
    private final MatchedRepository repo;

    public SiteEntry(@NotNull Remote site, @NotNull MatchedRepository repo) {
        this.site = site;
        this.repo = repo;
    }

    @NotNull
    public Remote getSite() {
        return site;
    }

    @NotNull
    public RepositoryId getRepositoryId() {
        return repo.id;
    }

    @NotNull
    public List getSites() {
        return repo.sites;
    }

}

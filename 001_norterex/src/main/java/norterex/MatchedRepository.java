/*
 * Pairs a repository id with its matched sites; the site list is copied, so later changes to the
 * caller's list do not show.
 */
package norterex;

import java.util.List;

public class MatchedRepository<S, R extends RepositoryId> {

    public final R id;
    public final List<SiteMatch<S>> sites;

    public MatchedRepository(R id, List<SiteMatch<S>> sites) {
        this.id = id;
        this.sites = List.copyOf(sites);
    }

    @Override
    public String toString() {
        return "(id=" + id + ";sites=" + sites + ")";
    }

}

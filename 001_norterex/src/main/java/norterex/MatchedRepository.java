package norterex;

import java.util.List;

/**
 * A repository id with its matching sites; the list is copied, so later changes to the passed list
 * are not seen.
 */
public class MatchedRepository {

    public final RepositoryId id;
    public final List sites;

    public MatchedRepository(RepositoryId id, List sites) {
        this.id = id;
        this.sites = List.copyOf(sites);
    }

    @Override
    public String toString() {
        return "(id=" + id + ";sites=" + sites + ")";
    }

}

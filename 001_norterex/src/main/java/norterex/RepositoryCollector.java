/*
 * The paging handler for RepositoryLister: each repository JSON object is parsed with the lister's
 * connection and appended, in page order, to the caller's list.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class RepositoryCollector extends JsonHandler {
    final List repositories;
    final RepositoryLister lister;

    RepositoryCollector(RepositoryLister lister, List repositories) {
        this.lister = lister;
        this.repositories = repositories;
    }

    @Override
    public void handle(JSONObject o) {
        this.repositories.add(PullRequestService.parseRepositoryInfo(o, this.lister.connection));
    }
}

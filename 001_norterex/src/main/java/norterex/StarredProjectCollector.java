/*
 * Page handler for the starred project listing. Each JSON project is parsed into a SiteProject
 * with the owning API's client HTTP config and added to the shared list.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
class StarredProjectCollector extends JsonHandler {
    final List projects;
    final GitLabUserApi owner;

    StarredProjectCollector(GitLabUserApi owner, List projects) {
        this.owner = owner;
        this.projects = projects;
    }

    @Override
    public void handle(JSONObject input) {
        SiteProject project = GitLabMergeRequestApi.parseProject(input, owner.client.getHttpConfig());
        projects.add(project);
    }
}

/*
 * Page handler for the membership project listing. Each project object is parsed into a
 * SiteProject with the owning API's client HTTP config and appended to the caller's list.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
class MemberProjectCollector extends JsonHandler {
    final List projects;
    final GitLabUserApi owner;

    MemberProjectCollector(GitLabUserApi owner, List projects) {
        this.owner = owner;
        this.projects = projects;
    }

    @Override
    public void handle(JSONObject object) {
        SiteProject project = GitLabMergeRequestApi.parseProject(object, owner.client.getHttpConfig());
        projects.add(project);
    }
}

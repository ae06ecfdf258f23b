/*
 * Runs GitLab user-scoped queries through one GitLabClient. It can fetch the signed-in user's
 * name, look up a user id by name, and list the projects the user belongs to or has starred.
 * Collector handlers fill the project lists page by page, reading the client's HTTP config back
 * through this object.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GitLabUserApi {
    @NotNull
    final GitLabClient client;

    public GitLabUserApi(@NotNull GitLabClient client) {
        this.client = client;
    }

    public String getUsername() {
        JSONObject object = client.get("user", JSONObject.class);
        return JsonHttpClient.requireValue(object, "username", String.class);
    }

    @SneakyThrows
    public int getUserId(String username) {
        JSONArray array = client.get("users?username=" + username, JSONArray.class);

        // Zero matches and several matches both fail; @SneakyThrows lets this IOException escape
        // without a throws clause.
        if (array.size() != 1) {
            throw new IOException("User '" + username + "' unknown to GitLab.");
        }

        // The long id is narrowed to int.
        return (int)(long)JsonHttpClient.requireValue((JSONObject)array.getFirst(), "id", Long.class);
    }

    public List getMemberProjects() throws IOException {
        List projects = new ArrayList<>();

        client.fetchAllPages("projects?membership=true", new MemberProjectCollector(this, projects));

        return projects;
    }

    public List getStarredProjects() throws IOException {
        List projects = new ArrayList<>();

        client.fetchAllPages("projects?starred=true", new StarredProjectCollector(this, projects));

        return projects;
    }
}

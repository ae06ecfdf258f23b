/*
 * Issues GET requests against a REST base URL, building a fresh request object from the owning
 * GitHubApiClient on every call.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitHubApi {

    @NotNull
    private final String baseUrl;
    @NotNull
    private final GitHubApiClient client;

    public GitHubApi(@NotNull String baseUrl, @NotNull GitHubApiClient client) {
        this.baseUrl = baseUrl;
        this.client = client;
    }

    public Object get(@NotNull String relativeUrl, @Nullable Class<?> expectedResult) throws IOException, JsonCancelledException {
        // The relative path is appended by plain concatenation, so with a base ending in a slash a
        // path such as repos/x/y/actions/workflows must not start with one.
        BaseHttpRequest restClient = this.client.createRestClient();
        return restClient.get2(this.baseUrl + relativeUrl, expectedResult);
    }

}

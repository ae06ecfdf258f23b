/*
 * Lists the Git repositories of the connection's project by paging through git/repositories at
 * project scope and collecting each parsed binding into a new list.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RepositoryLister {

    @NotNull
    final AzureDevOpsApi connection;

    public RepositoryLister(@NotNull AzureDevOpsApi connection) {
        this.connection = connection;
    }

    @NotNull
    public List listRepositories() throws IOException, JsonCancelledException {
        List repositories = new ArrayList();
        // Passing false means readAllPages is not asked to abort on I/O errors.
        this.connection.readAllPages(ScopeKind.project, "git/repositories", false, new RepositoryCollector(this, repositories));
        return repositories;
    }
}

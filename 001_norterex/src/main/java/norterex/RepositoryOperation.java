package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Operation run with a pull request client.
 */
public interface RepositoryOperation {

    /**
     * Result is stored by runAndCache, which requires it to be a DatedItem.
     */
    Object run (@NotNull PullRequestClient client) throws IOException;
}

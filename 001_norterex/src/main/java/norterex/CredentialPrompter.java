/*
 * Routes credential requests by repository id to a registered AuthHandler, either for a URL and
 * optional user name or for a text prompt.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A component prompting the user for an HTTP password.
 */
public interface CredentialPrompter {

  public Pair requestCredentials(long repositoryId, @NotNull String url, @Nullable String userName) throws IOException;

  public Pair requestPrompt(long repositoryId, @NotNull String prompt) throws IOException;

  public void registerUi(long repositoryId, @NotNull AuthHandler ui);

  public void unregisterUi(@NotNull AuthHandler ui);

}

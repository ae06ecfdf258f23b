/*
 * Generates credentials for a repository URI, possibly null or cancelled, and forgets them;
 * AuthHandler calls forgetCredentials after each rejection.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AutoCredentialProvider {

  @Nullable
  GeneratedCredentials generateCredentials(@NotNull ResourceUri repositoryUri) throws IOException, CancelledException4;

  void forgetCredentials(@NotNull ResourceUri repositoryUri);
}

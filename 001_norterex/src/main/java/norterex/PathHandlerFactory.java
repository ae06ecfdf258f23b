package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Factory creating a handler for a path.</p>
 */
public interface PathHandlerFactory {

  /**
   * <p>Creates a handler for the specified path.</p>
   *
   * @param path path, not <tt>null</tt>
   * @return handler
   */
  @NotNull
  CredentialHolder createHandler(@NotNull Path path);
}

/*
 * Thrown by GitReplaceMap.resolve when following replacements for an id goes past its hop limit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ReplaceDepthException extends RepositoryException {

  public ReplaceDepthException(@NotNull Sha1Digest id) {
    super("replace depth too high for object " + id.toHexString());
  }

}

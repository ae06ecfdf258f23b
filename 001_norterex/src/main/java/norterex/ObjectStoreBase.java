/*
 * Base for loose-object stores rooted at one directory. It maps an id to root, then the first two
 * hex characters, then the remaining characters. It also decides whether a fan-out directory name
 * can hold ids in an inclusive range.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ObjectStoreBase {

  @NotNull
  private final Path path;

  protected static boolean isInRange(@Nullable Sha1Digest fromId, @Nullable Sha1Digest toId, String value) {
    Assertions.assertTrue((fromId == null) == (toId == null));
    for (int i = 0; i < value.length(); ++i) {
      char c = value.charAt(i);
      // Any non-hex character, in either case, rules the name out before any parsing.
      if ((c < '0' || c > '9') && (c < 'a' || c > 'f') && (c < 'A' || c > 'F')) {
        return false;
      }
    }

    // The span [low, high] computed by ObjectDatabase from the prefix bytes overlaps [fromId,
    // toId] exactly when high is not below fromId and toId is not below low.
    if (fromId != null && toId != null) {
      byte[] data;
      try {
        data = GitTextUtils.hexToBytes(value);
      } catch (RepositoryException e) {
        throw new BugException(e);
      }

      Sha1Digest idLow = ObjectDatabase.parseIdLow(data);
      Sha1Digest idHigh = ObjectDatabase.parseIdHigh(data);
      return idHigh.compareTo(fromId) >= 0 && toId.compareTo(idLow) >= 0;
    }

    // Without a range, every all-hex name matches.
    return true;
  }

  public ObjectStoreBase(@NotNull Path path) {
    this.path = path;
  }

  @NotNull
  protected final Path getPath() {
    return this.path;
  }

  @NotNull
  protected final Path resolvePath(@NotNull Sha1Digest id) {
    String hexId = id.toHexString();
    // For example, an id starting "abcdef" resolves to root/ab/cdef followed by the rest of the
    // id.
    return this.path.resolve(hexId.substring(0, 2))
                    .resolve(hexId.substring(2));
  }

}

/*
 * Read-only view of a git reference: symbolic flag and target, object id, and peeled id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git reference.
 */
public interface RawRef {
  boolean isSymbolic();

  boolean isPeeled();

  @NotNull RawRef getTarget();

  @NotNull Sha1Digest getObjectId();

  @Nullable Sha1Digest getPeeledId();

  String getName();
}

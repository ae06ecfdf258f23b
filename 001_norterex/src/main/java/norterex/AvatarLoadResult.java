/*
 * Holds, in final fields, a loaded avatar image and an optional fingerprint, passed to
 * image-request callbacks such as AvatarView's.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AvatarLoadResult {

  public final Image image;
  @Nullable
  public final String fingerprint;

  AvatarLoadResult(@NotNull Image image, @Nullable String fingerprint) {
    this.image = image;
    this.fingerprint = fingerprint;
  }
}

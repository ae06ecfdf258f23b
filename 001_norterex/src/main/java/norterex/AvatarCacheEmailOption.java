/*
 * Declares a boolean setting, false by default and applied without restart, choosing email or hash
 * for cached avatar file names.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@SuppressWarnings("UnusedDeclaration")
class AvatarCacheEmailOption extends @QPropDescB(
  key = "avatar.cache.useEmailInFileName",
  def = false,
  needsRestart = false,
  desc = "If this option is set to `true`, the cached image files will use the email - otherwise the hash."
) BooleanProperty {}

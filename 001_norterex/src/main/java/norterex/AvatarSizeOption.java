/*
 * Declares the integer avatar size setting, limited to the range 8 to 256 with a default of 64.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

@SuppressWarnings("UnusedDeclaration")
class AvatarSizeOption extends @QPropDescI(
  key = "avatar.size",
  min = 8,
  max = 256,
  def = 64,
  desc = "To change the size of the avatar image (for existing commits), change this option."
) IntegerProperty {}

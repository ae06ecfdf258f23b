/*
 * Declares the small avatar size setting used when committing, ranging from 8 to 256 and
 * defaulting to 32.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

@SuppressWarnings("UnusedDeclaration")
class AvatarSmallSizeOption extends @QPropDescI(
  key = "avatar.small.size",
  min = 8,
  max = 256,
  def = 32,
  desc = "To change the size of the small avatar image (when committing), change this option."
) IntegerProperty {}

/*
 * Setting for whether short shortening stops at the first empty line after text; it is on by
 * default, so short output keeps only the title paragraph.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ShortOnlyTitleProperty extends @QPropDescB(
  key = "commitMessage.shortOnlyTitle",
  def = true,
  alternates = "log.commitMessage.shortOnlyTitle",
  desc = "When reducing a commit message to a short length, stop at an empty line after non-empty lines."
) BooleanProperty {}

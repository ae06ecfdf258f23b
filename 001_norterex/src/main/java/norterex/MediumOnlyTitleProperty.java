/*
 * Setting for whether medium shortening stops at the first empty line after text; it is off by
 * default, so medium output keeps later paragraphs.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class MediumOnlyTitleProperty extends @QPropDescB(
  key = "commitMessage.mediumOnlyTitle",
  def = false,
  alternates = "log.commitMessage.mediumOnlyTitle",
  desc = "When reducing a commit message to a medium length, stop at an empty line after non-empty lines."
) BooleanProperty {}

/*
 * Declares the configurable string drawn for a line-feed ending; it is also drawn after the CR
 * symbol for CRLF.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class LfSymbolProp extends @QPropDescS(key = "styledtext.lineEnding.lf",
  desc = "The symbol used for drawing the Unix line-ending (\\\\n).",
  suggestions = "\u21b2,\u2936,\u240a,\u2b07",
  def = "\u21b2") StringProperty {
}

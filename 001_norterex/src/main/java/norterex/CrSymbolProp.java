/*
 * Declares the configurable string drawn for a lone carriage-return line ending, with suggestions
 * and a default.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class CrSymbolProp extends @QPropDescS(key = "styledtext.lineEnding.cr",
  desc = "The symbol used for drawing the old MacOS line-ending (\\\\r).",
  suggestions = "\u2b70,\u23ce,\u240d,\u2b05",
  def = "\u2b70") StringProperty {
}

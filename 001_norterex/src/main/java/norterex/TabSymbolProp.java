/*
 * Declares the configurable string for a tab character, read once into StyledTextRenderer's
 * tabSymbol field.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class TabSymbolProp extends @QPropDescS(key = "styledtext.whitespace.tab",
  desc = "The symbol used for drawing the tab character.",
  def = "\u00bb") StringProperty {
}

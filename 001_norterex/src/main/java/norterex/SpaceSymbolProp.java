/*
 * Declares the configurable string for a space character, read once into StyledTextRenderer's
 * spaceSymbol field.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class SpaceSymbolProp extends @QPropDescS(key = "styledtext.whitespace.space",
  desc = "The symbol used for drawing the space character.",
  def = "\u00b7") StringProperty {
}

/*
 * Declares the switch, on by default and applied without restart, that StyledTextRenderer checks
 * before drawing line-ending symbols.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class DrawEofProp extends @QPropDescB(key = "styledtext.drawEof",
  def = true, needsRestart = false,
  desc = "Set to `false` to disable any drawing of line-ending symbols.") BooleanProperty {
}

/*
 * String setting naming the font for monospace text, with no default given here.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class MonospaceFontNameOption extends @QPropDescS(
		key = "monospaceFont.name",
		desc = "The font name that should be used for monospace\\/fixed-width font."
) StringProperty {
}

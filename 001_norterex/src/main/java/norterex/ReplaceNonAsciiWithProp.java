/*
 * Experimental string setting whose first character, when set, replaces every character at or
 * above 0x80 that TextLineProcessor reads; the value is read on each process call.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

@QPropDescS(
        key = "textFileLoader.replaceNonUsAsciiWith",
        needsRestart = false,
        experimental = true,
        desc = "If this property is set to an non-empty string, it's first character is used to replace non-US-ASCII characters (>= 0x80) with it." + "\n\n" + "This is meant for debugging purposes only."
)
class ReplaceNonAsciiWithProp extends StringProperty {}

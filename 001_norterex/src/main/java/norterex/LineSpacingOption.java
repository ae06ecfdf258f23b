/*
 * Declares the integer setting styledText.lineSpacing, default 0, which SpacedStyledText reads
 * once per construction and applies only when positive.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class LineSpacingOption extends @QPropDescI(
    key = "styledText.lineSpacing",
    def = 0,
    experimental = true,
    needsRestart = false,
    desc = "This option lets you increase the line spacing for all used styled text controls. Only applies for " +
        "newly created controls.") IntegerProperty {
}

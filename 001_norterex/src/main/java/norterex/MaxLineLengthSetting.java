package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * Limit read by DocumentFactory for each scan, default 10000 within 100..50000. needsRestart is
 * false, matching that no restart is needed to pick up a change.
 */
class MaxLineLengthSetting extends @QPropDescI(
        key = "text.maxLineLength",
        def = 10000,
        min = 100,
        max = 50000,
        desc = "If this line length limit is exceeded, a file is considered binary.",
        needsRestart = false,
        alternates = {"compare.text.maxLineLength"}
) IntegerProperty {
}

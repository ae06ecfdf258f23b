/*
 * Declares the integer setting ui.dpiFactor, limited to 1 or 2 with default 1, so users can
 * override the scaling factor on systems where the detected one is wrong.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class DpiFactorProperty extends @QPropDescI(
        key = "ui.dpiFactor",
        min = 1, max = 2, def = 1,
        desc = "By default NorteRex tries to use the right scaling factor depending on the DPI setting of the operating system. " +
                "On some systems (e.g. Linux), though, this does not work or needs tweaking. " +
                "With this option you can set the dpiFactor to either `1` (= 100%) or `2` (200%).") IntegerProperty {
}

/*
 * Boolean setting, default false, that AcceleratorHandler reads when a Tab character arrives from
 * a key other than Tab, to decide whether that character is typed.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AcceleratorTabCtrlIProp extends @QPropDescB(
    key = "accelerators.tabCtrlI",
    def = false,
    needsRestart = false,
    desc = "By default Ctrl+I enters a tab character. NorteRex contains code to prevent this." +
            " To use the default behavior (disable NorteRex Ctrl+I code), set this option to `true`."
) BooleanProperty {
}

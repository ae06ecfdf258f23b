/*
 * Boolean setting, default true, that AcceleratorHandler reads to ignore accelerators while a
 * mouse button is held.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AcceleratorIgnoreMouseProp extends @QPropDescB(
    key = "accelerators.ignoreIfMouseButtonDown",
    def = true,
    needsRestart = false,
    desc = "If set to `true`, any accelerator is ignored while a mouse button is pressed."
) BooleanProperty {
}

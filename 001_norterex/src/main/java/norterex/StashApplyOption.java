/*
 * Declares the boolean property behind StashApplyAction.option. It defaults to false and needs no
 * restart, and ApplyStashOperation reads it before applying.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@SuppressWarnings("unused")
class StashApplyOption extends @QPropDescB(
        key = "standard.stashApply.allowDirtyWt",
        desc = "If this option is set to `true` Apply Stash will be applicable even if the working tree is dirty.",
        def = false,
        needsRestart = false) BooleanProperty {
}

/*
 * Declares a boolean preference, on by default and applied without restart, stating whether the
 * external Git-Flow is at least AVH edition 1.12.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class GitFlowAvhVersionProp extends @QPropDescB(key = "gitflow.external.avh1.12",
    def = true,
    needsRestart = false,
    desc = "Set the option to `false` to tell NorteRex that the externally used Git-Flow " +
               "is not at least AVH edition 1.12 which supports e.g. the 'base' parameter.") BooleanProperty {
}

/*
 * Declares a boolean setting, off by default and applied without a restart, that makes partial
 * clones fetch missing trees instead of failing. Key, default and description all come from the
 * annotation on the extended type.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class FetchTreesOnDemandProperty extends @QPropDescB(
		key = "core.partialClone.fetchTreesOnDemand",
		def = false,
		needsRestart = false,
		desc = "For partial clones, by default, NorteRex will not fetch missing trees but simply fail for performance reasons. " +
				"*Warning!* Changing this property to `true` will force to perform these operations but execution time may be extremely long. " +
				"Instead, it's strongly recommended to re-clone the repository with all trees present.") BooleanProperty {
}

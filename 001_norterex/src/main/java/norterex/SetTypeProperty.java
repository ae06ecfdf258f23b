/*
 * Declares the string property that picks the divergence set structure; DivergenceCalculator maps
 * hashset and listset, and any other value to the bit set.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

@QPropDescS(key = "nodecalc.divergence.setType", def = "bitset",
desc = "Low-level tuning property. Specifies the type of data-structure to use for the local-remote-branch divergence calculation. " +
	"Available options: `bitset`, `hashset`, `listset"
)
class SetTypeProperty extends StringProperty {
}

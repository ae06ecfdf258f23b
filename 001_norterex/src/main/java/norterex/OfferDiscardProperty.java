/*
 * Experimental boolean preference, true by default and applied without a restart.
 * StashOnDemandDialog reads it to decide whether a Discard button may appear.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class OfferDiscardProperty extends @QPropDescB(key = "stashOnDemand.offerDiscard", def = true, needsRestart = false, experimental = true, desc = "Specifies whether the Stash-on-demand dialog will offer a 'Discard' option.") BooleanProperty {
}

/*
 * Declares the boolean checkout.fixEols setting, which defaults to true and needs no restart;
 * EolCheckout reads it to decide whether line-ending correction runs.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
   key = "checkout.fixEols",
   def = true,
   needsRestart = false,
   desc = "By default, NorteRex will fix line-endings according to `.gitattributes` subsequently to checkouts. In rare circumstances this may be an expensive operation. If so and if you are willing to skip this line-ending correction, you may disable this functionality by setting this system property to `false`."
)
class FixEolsProperty extends BooleanProperty {
}

/*
 * Declares the experimental setting ai.commitMessageRewording.wipPrefix, default "WIP: ", meant
 * for use with wipRegex; changes need no restart.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

@QPropDescS(
      key = "ai.commitMessageRewording.wipPrefix",
      def = "WIP: ",
      desc = "The WIP-prefix, to be used in combination with 'wipRegex'",
      experimental = true,
      needsRestart = false
   )
   class WipPrefixProp extends StringProperty {
   }

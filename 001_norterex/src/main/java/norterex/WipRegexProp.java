/*
 * Declares the experimental setting ai.commitMessageRewording.wipRegex, whose default wip|WIP has
 * no anchors and so matches either spelling anywhere in a message; createAction compares it with
 * that default when choosing its label.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

@QPropDescS(
      key = "ai.commitMessageRewording.wipRegex",
      def = "wip|WIP",
      desc = "A regular expression that identifies commit messages to be replaced with " +
         "an AI-generated message. Specifically, the matching group of the regex is substituted with the " +
         "AI-generated content and the message will be prefixed by the 'wipPrefix'.",
      experimental = true,
      needsRestart = false
   )
   class WipRegexProp extends StringProperty {
   }

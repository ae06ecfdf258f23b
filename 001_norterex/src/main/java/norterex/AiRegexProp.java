/*
 * Declares the experimental string setting ai.commitMessageRewording.aiRegex, whose default
 * matches the token @ai only where whitespace or the message start or end surrounds it.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

@QPropDescS(
   key = "ai.commitMessageRewording.aiRegex",
   def = "(?<=^|\\s)@ai(?=$|\\s)",
   desc = "A regular expression that identifies parts of commit messages to be replaced with " +
      "an AI-generated message. Specifically, the matching group of the regex is substituted with the " +
      "AI-generated content.",
   experimental = true,
   needsRestart = false
)
class AiRegexProp extends StringProperty {
}

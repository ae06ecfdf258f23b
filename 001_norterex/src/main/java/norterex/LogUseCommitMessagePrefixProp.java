/*
 * Declares the string setting that AbstractSquashAction adds or strips as a message prefix; it
 * gives only a suggestion and no default value.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class LogUseCommitMessagePrefixProp extends @QPropDescS(
    key = "log.useCommitMessage.prefix",
    suggestions = "fixup! ",
    needsRestart = false,
    desc = "Configures the prefix the Log's /Use Message for Commit/ command and the Commit dialog's /Select from Log/ command will use for the commit message."
) StringProperty {
}

/*
 * Declares, with a default value, the string setting that AbstractSquashAction strips from the
 * front of commit messages during normalization.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class LogSplitOffFilesPrefixProp extends @QPropDescS(
    key = "log.splitOffFiles.prefix",
    def = "split-off! ",
    needsRestart = false,
    desc = "Configures the prefix the Log's /Split Off Files/ command will use for the message of the split off commit."
) StringProperty {
}

/*
 * Declares the string preference, defaulting to a newline and applied without restart, that
 * CommitInfoWriter writes between commit header values.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class HeaderValueSeparatorProp extends @QPropDescS(key = "log.details.headerValueSeparator", def = "\n", needsRestart = false,
    desc = "This option defined how the header values of the selected commit (author, committer, parents, children) are separated.") StringProperty {
}

/*
 * Boolean option, off by default and applied without a restart, that makes the reflog column
 * prefix each entry with its short commit id.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ReflogPrefixShaProp extends @QPropDescB(key = "standard.reflog.prefixShortSha", def = false, needsRestart = false, desc = "Set this option to `true` to include the SHA in the Reflog display.") BooleanProperty {
}

/*
 * Boolean setting, on by default and applied without a restart, that decides whether gui.encoding
 * from the Git configuration is honored.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class HonorGitConfigEncodingProperty extends @QPropDescB(
        key = "investigate.honorGitConfigEncoding",
        def = true,
        needsRestart = false,
        desc = "Set to `false` to ignore the encoding specified by `gui.encoding` from the Git configuration file(s)."
) BooleanProperty {
}

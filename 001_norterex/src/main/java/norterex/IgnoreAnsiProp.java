/*
 * Boolean setting, on by default and applied without restart, that makes output buffers strip ANSI
 * sequences from non-plain lines.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
        key="output.ignoreAnsiSequences",
        def=true,
        needsRestart=false,
        desc="If this option is set to `true`, ANSI sequences like \"\\033[31m\" are ignored."
)
class IgnoreAnsiProp extends BooleanProperty
{
}

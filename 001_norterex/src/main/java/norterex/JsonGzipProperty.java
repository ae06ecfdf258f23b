/*
 * Declares the boolean setting json.enableGzip, off by default and changeable without restart,
 * which JsonHttpClient reads to ask servers for gzip responses.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class JsonGzipProperty extends @QPropDescB(
    key = "json.enableGzip",
    desc = "Set to `true` to enable GZIP compression for JSON queries.",
    def = false,
    needsRestart = false
) BooleanProperty {
}

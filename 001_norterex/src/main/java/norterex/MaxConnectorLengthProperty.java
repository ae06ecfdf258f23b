/*
 * Declares the integer setting for the longest continuous connector, defaulting to 100 with a
 * minimum of 10, applied without restart and also read under an alternate key.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MaxConnectorLengthProperty extends @QPropDescI(
        key = "log.graph.layout.maxConnectorLength",
        min = 10, def = 100,
        needsRestart = false,
        alternates = "log.graph.maxConnectorLength",
        desc = "This system property specifies the maximum length a continuous connector in the Log may have; if the length would exceed this limit, NorteRex will use /arrows/.") IntegerProperty {
}

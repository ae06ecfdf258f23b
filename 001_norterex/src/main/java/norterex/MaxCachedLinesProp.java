/*
 * Integer setting, 10000 by default and at least 1, that caps how many output lines a
 * CommandOutputBuffer stores.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

@QPropDescI(
        key="output.maxCachedLines",
        def=10000,
        min=1,
        needsRestart=false,
        desc="The amount of output lines which will be cached during execution of the command, to be displayed in the Output dialog afterwards."
)
class MaxCachedLinesProp extends IntegerProperty
{
}

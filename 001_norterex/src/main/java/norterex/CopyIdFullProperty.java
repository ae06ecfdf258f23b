/*
 * Boolean setting copyID.copyFull, false by default and needing no restart;
 * ObjectIds.toDisplayText reads it to choose full over shortened IDs.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
        key = "copyID.copyFull",
        def = false,
        needsRestart = false,
        desc = "Copy ID by default copies the short ID (length configured by core.shortShaLength). To copy the full ID, set this option to `true`.")
class CopyIdFullProperty extends BooleanProperty
{
}

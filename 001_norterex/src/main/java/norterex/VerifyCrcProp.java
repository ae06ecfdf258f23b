/*
 * Boolean setting "core.objects.verifyCRC32", default false. ObjectDatabase's public constructor
 * reads it to switch CRC32 checking of loaded objects on.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class VerifyCrcProp extends com.miratra.core.prop.@QPropDescB(
        key = "core.objects.verifyCRC32",
        def = false,
        needsRestart = false,
        desc = "Set to `true` to make NorteRex verify CRC32 when loading objects from the database. " +
                "This should only be used for debug-purposes."
) BooleanProperty {

}

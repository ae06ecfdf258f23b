/*
 * Boolean preference, default true and not needing a restart, that ExternalCommand.start reads
 * after each launch; when it is true, the started process's standard input stream is closed at
 * once.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ExternalToolCloseOutputSetting extends @QPropDescB(
        key = "externalTool.closeOutputStream",
        def = true,
        needsRestart = false,
        desc = "When executing a command and this option is set to `true` the output stream " +
                "of the process is closed after invoking it to indicate that no output " +
                "is provided. Some commands rely on this, e.g. `ksdiff` from *Kaleidoscope* app. If this caused " +
                "problems, set it to `false`."
) BooleanProperty {
}

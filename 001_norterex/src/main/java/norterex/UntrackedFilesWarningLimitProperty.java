/*
 * Integer setting, default 100000, applied without restart; the untracked-files check warns only
 * when the scan context's depth value exceeds it.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class UntrackedFilesWarningLimitProperty extends @QPropDescI(key = "refresh.untrackedFilesWarningLimit",
            def = 100000,
            needsRestart = false,
            desc = "Specifies the maximum number of untracked files above which NorteRex will issue a warning to remind using `.gitignore`s.")
        IntegerProperty {
}

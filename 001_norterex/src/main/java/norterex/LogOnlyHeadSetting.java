/*
 * Declares the boolean system property log.file.onlyHead, default false, with log.onlyHead listed
 * as its alternate key; LogFileFrame reads it once to set the headOnly flag it passes when
 * building file and submodule logs.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class LogOnlyHeadSetting extends @QPropDescB(
    key = "log.file.onlyHead",
    def = false,
    alternates = "log.onlyHead",
    desc = "Set this system property to `true` if you are having performance- or memory-related problems when showing a /File/ or /Sub-Directory/ Log"
        + " for a huge repository: by default, NorteRex will run the log for all branches and tags. This is necessary to e.g. properly assign"
        + " branches\\/tags to the File or Sub-Directory commits." +
        " Also, by default, you will be able to toggle Log roots in the *Branches* view. When setting this option, NorteRex will only log the HEAD commit and"
        + " the *Branches* view will remain empty."
) BooleanProperty {
}

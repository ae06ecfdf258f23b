/*
 * Declares an experimental boolean setting, off by default and needing no restart, that asks the
 * internal diff to run a working tree file through the clean filter and then the smudge filter.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * The annotation carries the key, default, flags and help text, and the class body stays empty;
 * CompareSideInput reads this setting before building a file's content source.
 */
class ApplyCleanSmudgeFilterProp extends @QPropDescB(
    key     = "compare.applyCleanSmudgeFilterForWorkingTreeFile",
    def     = false,
    needsRestart = false,
    experimental = true,
    desc    = "Set to `true` to apply the clean-filter, followed by the smudge-filter for the working tree file. "
            + "This will only be used by NorteRex's internal diff, not by external tools.\n\n"
            + "WARNING! When modifying a file which has been filtered this way, the filtered (and modified) content will be written to disk. "
            + "Depending on your filter configuration this may give unexpected results!"
) BooleanProperty {
}

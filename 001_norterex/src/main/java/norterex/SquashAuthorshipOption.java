/*
 * String setting for the squash dialog's default authorship: one of three option values,
 * defaulting to oldestAuthorYoungestDate, applied without restart.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class SquashAuthorshipOption extends @QPropDescS(
        key = "squash.authorshipDefault",
        def = "oldestAuthorYoungestDate",
        needsRestart = false,
        options = "oldestAuthorYoungestDate,youngestAuthorYoungestDate,oldestAuthorOldestDate",
        desc = "This option affects the default for the Squash dialog's Authorship."
) StringProperty {
}

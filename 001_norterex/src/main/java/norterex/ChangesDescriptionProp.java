/*
 * A string preference that ChangesPanel falls back to for its header description when a selection
 * has no mode and no comparable target.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class ChangesDescriptionProp extends @QPropDescS(key = "log.changes.defaultDescription", needsRestart = false, desc = "This text is used as a default description for a single commit selection.", suggestions = "Before vs. After") StringProperty
{
}

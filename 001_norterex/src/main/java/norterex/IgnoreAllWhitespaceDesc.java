/*
 * Declares the global boolean property "compare.ignoreAllWhitespace", default true, through an
 * annotation on the extended type. ComparePreferences reads it to choose between all and
 * leading/trailing whitespace ignoring.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class IgnoreAllWhitespaceDesc extends @QPropDescB( key = "compare.ignoreAllWhitespace", def = true, needsRestart = false, desc = "This option determines whether all (selected) or just leading/trailing whitespace (unselected) is ignored. This option only has any influence if a compare tokenizer different from syntax-based is selected." ) BooleanProperty
{
}

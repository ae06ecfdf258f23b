/*
 * Setting read by replaceInvalid; defaults to an underscore, and an empty value turns replacement
 * off entirely.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class ReplaceCharProp extends @QPropDescS(key = "branch.replaceInvalidCharsWith", def = "_", needsRestart = false, desc = "The character used to replace invalid characters when entering a branch or tag name.") StringProperty
{
  // empty
}

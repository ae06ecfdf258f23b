/*
 * Declares the optional revert message template; while it is unset, RevertOperation reverts all
 * commits with one command and setRevertMessage uses its built-in template.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class RevertMessageTemplateProp extends @QPropDescS(
  key = "revert.commitMessageTemplate",
  needsRestart = false,
  desc = "This property configures the revert message template." +
    " Use `${message}` and `${sha}` as placeholders for the commit's message and ID."
) StringProperty {

}

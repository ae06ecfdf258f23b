/*
 * Declares the setting, on by default, that GitReplaceMap reads once into ENABLED to switch
 * replacement lookups on or off.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
        key = "gitimpl.gitReplace",
        desc = "Set to `false` to disable the 'gitreplace' logic.",
        def = true
)
class GitReplaceOption extends BooleanProperty {
}

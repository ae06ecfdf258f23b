/*
 * Boolean property pull.defaultToRememberDefault, false by default; PullDialog uses it as the
 * initial state of its remember checkbox.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PullDefaultRememberOption extends @QPropDescB(
        key = "pull.defaultToRememberDefault",
        def = false,
        desc = "Set this option to `true` to have the *Pull* dialog always default to *Remember as default*."
) BooleanProperty
{
}

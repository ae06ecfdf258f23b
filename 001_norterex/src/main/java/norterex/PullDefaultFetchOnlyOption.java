/*
 * Boolean property pull.defaultToFetchOnly, false by default; PullDialog reads it once and, when
 * true, makes Fetch Only the default button.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PullDefaultFetchOnlyOption extends @QPropDescB(
        key = "pull.defaultToFetchOnly",
        def = false,
        desc = "Set this option to `true` to default the *Pull* dialog to the *Fetch Only* option, regardless of which option " +
                "was selected for the last invocation of *Pull*."
) BooleanProperty
{
}

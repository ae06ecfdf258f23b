/*
 * Boolean option, default true; when on, reportResult shows no dialog while the output pane's flag
 * is set.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(key = "output.showOnlyIfViewInvisible", def = true, needsRestart = false, desc = "If `true` the output error dialog is shown only if the Output view is invisible.")
class ShowOnlyIfInvisibleOption extends BooleanProperty
{
}

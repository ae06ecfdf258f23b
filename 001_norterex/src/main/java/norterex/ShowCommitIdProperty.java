/*
 * Boolean setting navigation.showCommitId, true by default. NavigationPane reads it once to decide
 * whether to add the commit id column.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ShowCommitIdProperty extends @QPropDescB (key = "navigation.showCommitId",
                                               def = true,
                                               desc = "Specifies whether the *Navigation* view should display the commit ID.") BooleanProperty {
}

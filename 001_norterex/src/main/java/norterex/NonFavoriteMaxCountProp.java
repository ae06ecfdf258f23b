/*
 * Integer setting repositories.maxNonFavorite, default 5 and at most 50, that caps the
 * non-favorite repositories listed.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class NonFavoriteMaxCountProp extends @QPropDescI(key = "repositories.maxNonFavorite", max = 50, def = 5, needsRestart = false, desc = "The amount of non-favorite repositories shown in the welcome dialog and the Repositories popup menu.") IntegerProperty {
}

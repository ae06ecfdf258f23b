/*
 * Boolean setting, on by default, read once by NodeOrderComparator to decide whether favorite
 * repositories sort ahead of all other nodes.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class FavoritesFirstProp extends @QPropDescB(key = "repositories.sortFavoritesFirst", def = true, desc = "By default repositories marked as favorites are shown before groups and other repositories. To sort favorite repositories like non-favorite repositories, set this option to `false`.") BooleanProperty {
}

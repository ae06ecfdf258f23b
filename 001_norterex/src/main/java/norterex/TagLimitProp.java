/*
 * Integer setting that caps how many tags the branches view lists: default 10000, minimum 1,
 * applied without a restart.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class TagLimitProp extends @QPropDescI(desc = "For performance reasons, the amount of tags displayed in the *Branches* view is limited. You can configure this limit here.", key = "branches.tagLimit", def = 10000, needsRestart = false, min = 1) IntegerProperty {
}

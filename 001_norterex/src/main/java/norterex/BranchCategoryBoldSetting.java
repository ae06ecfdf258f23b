/*
 * Boolean setting, default true, read by LabelledItem to bold category names.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class BranchCategoryBoldSetting
        extends @QPropDescB(key = "branches.showCategoryBold", def = true, desc = "This defines whether the category nodes in the Branches view are shown in bold.") BooleanProperty {
}

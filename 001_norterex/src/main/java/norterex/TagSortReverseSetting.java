/*
 * Boolean setting, default true, that AddTagAction reads once to decide whether larger numbers in
 * tag names sort first.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class TagSortReverseSetting extends com.miratra.core.prop.@QPropDescB(key = "tagBranchSorting.reverseNumbers", desc = "If `true`, the natural (numeric) order should put larger numbers before smaller ones, e.g. release-11 before release-10 before release-9. Otherwise they are shown increasingly, e.g. release-9 before release-10 before release-11.", def = true) BooleanProperty {
}

/*
 * Boolean preference keyed "merge.preventMergingToFeatures", default true, read once by
 * MergeCondition to decide whether to hide Merge for feature branches.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class MergePreventionPref extends com.miratra.core.prop.@QPropDescB(key="merge.preventMergingToFeatures",def=true,desc="If a feature branch is checked out, by default the Branches view context menu does not show Merge to prevent hard to rebase or confusing commit histories.") BooleanProperty {
}

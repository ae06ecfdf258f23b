/*
 * Persists the compare-preview choices in a PrefsNode: the compare type under "compareType" and
 * the auto-select flag under "selectCompareTypeAutomatically". When nothing is stored, reads fall
 * back to WORKING_TREE_VS_INDEX and to true. The enum goes through ConfigUtils with
 * CompareType.VALUES as the candidate list.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ComparePreviewSettings {

    private final PrefsNode settings;

    public ComparePreviewSettings(PrefsNode settings) {

        this.settings = settings;
    }

    @NotNull
    public CompareType getCompareType() {

     CompareType enum1 = (CompareType) ConfigUtils.getEnum("compareType", CompareType.WORKING_TREE_VS_INDEX, CompareType.VALUES, settings);
     return enum1;
    }

    public void setCompareType(@NotNull CompareType compareType) {

     ConfigUtils.putEnum("compareType", compareType, settings);
    }

    public boolean isSelectCompareTypeAutomatically() {

        return settings.getBoolean("selectCompareTypeAutomatically", true);
    }

    public void setSelectCompareTypeAutomatically(boolean autoSelect) {

        settings.putBoolean("selectCompareTypeAutomatically", autoSelect);
    }

}

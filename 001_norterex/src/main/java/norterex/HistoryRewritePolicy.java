/*
 * Three levels of permission to rewrite pushed history, each stored as a string under the
 * "allowModificationOfPushedHistory" key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public enum HistoryRewritePolicy {
    NONE("none"),
    ONLY_FEATURE_BRANCHES("features"),
    ALL("all");

    private final String configValue;

    @NotNull
    public static HistoryRewritePolicy fromConfig(@NotNull PrefsNode config) {
        // Null when the key is absent. Matching is exact and case-sensitive, since equals is
        // called on each constant's value.
        String value = config.getString("allowModificationOfPushedHistory", null);
        if(NONE.configValue.equals(value)) {
            return NONE;
        } else if(ONLY_FEATURE_BRANCHES.configValue.equals(value)) {
            return ONLY_FEATURE_BRANCHES;
        } else if(ALL.configValue.equals(value)) {
            return ALL;
        } else if(config.getBoolean("allowModificationOfPushedHistory", false)) {
            // Falls back to the boolean form of the setting
            return ALL;
        } else {
            return NONE;
        }
    }

    public static void storeToConfig(@NotNull HistoryRewritePolicy policy, @NotNull PrefsNode config) {
        // Always writes the string form, so a boolean stored under this key is replaced.
        config.putString("allowModificationOfPushedHistory", policy.configValue);
    }

    private HistoryRewritePolicy(String configValue) {
        this.configValue = configValue;
    }
}

/*
 * Three scopes, each tied to a lowercase string; fromValue maps a string back to its constant.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

enum MergeScope {

    NONE("none"),
    BACKGROUND("background"),
    DESCRIPTION("description");

    /**
     * Matches exactly and case-sensitively; a null or unknown value, e.g. "Background", returns
     * def.
     */
    static MergeScope fromValue(@Nullable String value, @NotNull MergeScope def) {

        for(MergeScope candidate : MergeScope.values()) {
            if(candidate.value.equals(value)) {
                return candidate;
            }
        }

        return def;

    }

    private final String value;

    MergeScope(@NotNull String value) {
       this.value = value;
    }

    public String getValue() {
       return this.value;
    }

}

package norterex;

import lombok.val;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

enum MessageMode {
    MERGE("merge"),
    REPLACE("replace"),
    PREFIX_SELECTION("prefix-selection");

    private final String value;

    /**
     * A null value falls back to defaultMode; any other text that matches no mode fails with
     * GitConfigException.
     */
    static MessageMode parse(@Nullable String value, @NotNull MessageMode defaultMode) throws GitConfigException {
        for (val entry : values()) {
            if (entry.value.equals(value)) {
                return entry;
            }
        }
        if (value == null) {
            return defaultMode;
        }
        // Matching is exact and case-sensitive, so "Merge" is rejected.
        throw new GitConfigException("Invalid mode '" + value + "'");
    }

    MessageMode(@NotNull String value) {
        this.value = value;
    }
}

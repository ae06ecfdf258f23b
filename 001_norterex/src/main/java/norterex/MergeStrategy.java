/*
 * Merge modes, each tied to a stored string value. fromValue scans values() for an exact,
 * case-sensitive match and otherwise returns the given default, so it yields null only when that
 * default is null.
 */
package norterex;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum MergeStrategy
{
    NO_FF("noFf"),
    FF_ALLOWED("ffAllowed"),
    FF_ONLY("ffOnly"),

    SQUASH("squash");

    @Nullable
    @Contract("_, !null -> !null")
    public static MergeStrategy fromValue(@NotNull String value, @Nullable MergeStrategy defaultValue)
    {
        for (MergeStrategy option : values())
        {
            if (option.value.equals(value))
            {
                return option;
            }
        }

        return defaultValue;
    }

    private final String value;

    MergeStrategy(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return this.value;
    }
}

/*
 * Nullable string holder that callers read and overwrite through a getter and setter pair.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ConfigValue {
    @Nullable
    String getValue();

    void setValue(@Nullable String str);
}

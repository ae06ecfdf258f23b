/*
 * Read-write string holder: reads may return null, writes take non-null values.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StringValue {

    @Nullable
    String getValue();

    void setValue(@NotNull String str);

}

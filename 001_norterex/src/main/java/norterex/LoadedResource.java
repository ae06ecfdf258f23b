/*
 * Holds a loaded value, its attributes map and its file; value and file may be null.
 */
package norterex;

import java.nio.file.Path;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class LoadedResource
{
    public final Object value;
    public final Map attributes;
    public final Path file;

    LoadedResource(@Nullable Object value, Map attributes, @Nullable Path file) {
        this.value = value;
        this.attributes = attributes;
        this.file = file;
    }
}

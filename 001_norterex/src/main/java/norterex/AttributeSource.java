/*
 * Indexed source of attribute files: size entries, each with a possibly null filter and a non-null
 * path.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AttributeSource {

    int size();

    @Nullable
    PathFilter getFile(int i) throws IOException;

    @NotNull
    FsPath getAttributes(int i);
}

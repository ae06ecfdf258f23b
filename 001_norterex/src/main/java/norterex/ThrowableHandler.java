/*
 * Lets a component report what became of a throwable; the annotation permits a null result.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ThrowableHandler {

    @Nullable
    ErrorResolution resolve(Throwable t);

}

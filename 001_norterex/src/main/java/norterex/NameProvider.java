package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the name by which an element is matched or sorted.
 */
public interface NameProvider
{
    /**
     * Returns the name used to match or sort the element; never null.
     */
    @NotNull String getName(Object element);
}

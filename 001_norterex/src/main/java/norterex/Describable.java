/*
 * Contract for items that expose a name and a possibly null description.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface Describable
{
    String getName();

    @Nullable
    String getDescription();
}

/*
 * Command handler that builds a hosting query from ref names, possibly none.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HostingQueryFactory extends CommandHandler {
    @Nullable
    HostingQuery createQuery(@NotNull RefNameSet refNames);
}

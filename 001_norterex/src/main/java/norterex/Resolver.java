/*
 * Resolves variable names, either to all matches for a name or to one value within a given context
 * and optional file.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Resolver {
  Collection lookupAll(@NotNull String varname) throws ResolveException;

  String resolve(@NotNull String context, @Nullable String contextfile, @NotNull String varname) throws ResolveException;
}

/*
 * Registry with nothing in it, used for Registry.EMPTY: lookups find no entry, no path is
 * excluded, and listener calls do nothing because it has no state that could change.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NullRegistry implements Registry
{
   @Nullable
   @Override
   public EntryInfo findEntry(@NotNull final Path file, final boolean source)
   {
      return null;
   }

   @Override
   public boolean isExcluded(@NotNull final Path file)
   {
      return false;
   }

   @Override
   public void addListener(@NotNull final RegistryChangeListener listener)
   {

   }

   @Override
   public void removeListener(@NotNull final RegistryChangeListener listener)
   {

   }
}

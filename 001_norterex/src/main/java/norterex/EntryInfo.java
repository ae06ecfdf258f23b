/*
 * Read-only view of a registry entry as returned by Registry.findEntry: index, level, flags,
 * optional target, times and size.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface EntryInfo
{
   int getIndex();

   int getLevel();

   boolean isDirectory();

   boolean isHidden();

   boolean isExpanded();

   @Nullable String getTarget();

   boolean isSelected();

   long getCreationTime();

   long getModificationTime();

   long getSize();
}

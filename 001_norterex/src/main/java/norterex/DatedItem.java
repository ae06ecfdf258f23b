/*
 * Common view of items that have a non-null title and creation date.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface DatedItem
{
  @NotNull String getTitle();

  @NotNull Date getCreatedAt();
}

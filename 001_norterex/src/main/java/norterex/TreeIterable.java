/*
 * Source of tree entries that it feeds, one by one, to an EntryConsumer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TreeIterable {

  void iterate(@NotNull EntryConsumer consumer) throws GitException;
}

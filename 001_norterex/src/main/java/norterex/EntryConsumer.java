package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Callback handed each entry of a tree; returning false stops the iteration.
 */
public interface EntryConsumer {

  /**
   * Allows to process an entry.
   * 抽象方法,允许处理某个条目
   * @param entryId 条目的对象ID
   * @see TreeVisitor
   */
  boolean consume(@NotNull Sha1Digest entryId, int parentNo, int entryIndex);
}

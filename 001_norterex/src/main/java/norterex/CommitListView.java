/*
 * Gives the drag checks access to the displayed commits: their order, editability, block reasons,
 * authors, and the commit behind a list item.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface CommitListView<T> {
   boolean isEditable(T commit);

   @Nullable
   String getBlockReason(T commit);

   @Nullable
   T getCommit(Object item);

   List getCommits();

   @Nullable
   String getAuthor(T commit);
}

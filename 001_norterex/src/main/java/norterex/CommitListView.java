package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Source of commits, editability and authors for drag checks.
 */
public interface CommitListView {
   boolean isEditable(Object commit);

   /**
    * Null when the commit may be edited.
    */
   @Nullable
   String getBlockReason(Object commit);

   @Nullable
   Object getCommit(Object item);

   List getCommits();

   @Nullable
   String getAuthor(Object commit);
}

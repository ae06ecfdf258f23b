/*
 * Decides whether a single dragged commit may be dropped onto a row of the displayed commit list,
 * either by moving it next to an editable neighbour or by swapping it with the row's commit. Both
 * checks first resolve the dragged item through the CommitListView. They reject drags of more than
 * one item, blocked commits and commits missing from the current list, and then report either a
 * target or a reason text. A result with nulls in every slot means the drop is ignored without a
 * message.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitMoveChecker {
   @NotNull
   public static CacheKey checkMove(@NotNull List draggedItems, @Nullable Object overKey, CommitListView view) {
      if (draggedItems == null) {
         throwNullArgument(0);
      }

      if (overKey == null) {
         return new CacheKey(null, null, null);
      } else if (draggedItems.size() != 1) {
         return new CacheKey(null, null, null);
      } else {
         Object dragged = view.getCommit(draggedItems.getFirst());
         if (dragged == null) {
            return new CacheKey(null, null, null);
         } else if (!view.isEditable(dragged)) {
            return new CacheKey(null, null, view.getBlockReason(dragged));
         } else {
            List commits = view.getCommits();
            if (!commits.contains(dragged)) {
               return new CacheKey(null, null, "Displayed commits seem to be outdated.");
            } else {
               // The scan stops at the drop row, matched by identity. beforeKey ends as the row
               // just above it, beforeEdit as the nearest editable row above, and currentKey as
               // the drop row itself, or null if the drop row is not in the list.
               Object beforeKey = null;
               Object currentKey = null;
               Object beforeEdit = null;

               int beforeEditNode;
               for(beforeEditNode = 0; beforeEditNode < commits.size(); ++beforeEditNode) {
                  currentKey = commits.get(beforeEditNode);
                  if (currentKey == overKey) {
                     break;
                  }

                  beforeKey = currentKey;
                  currentKey = null;
                  if (view.isEditable(beforeKey)) {
                     beforeEdit = beforeKey;
                  }
               }

               Object afterEdit = null;

               // Continues from the drop row's index, so the drop row itself counts; if it was not
               // found, the index is already at the end and afterEdit stays null.
               for(; beforeEditNode < commits.size(); ++beforeEditNode) {
                  Object candidate = commits.get(beforeEditNode);
                  if (view.isEditable(candidate)) {
                     afterEdit = candidate;
                     break;
                  }
               }

               if (beforeEdit == null && afterEdit == null) {
                  return new CacheKey(null, null, null);
               } else if (beforeEdit != dragged && afterEdit != dragged) {
                  // Neither direct neighbour of the drop gap is editable. For example, with A, B,
                  // C, D, drop row C and only A and D editable, beforeEdit is A, afterEdit is D,
                  // and B's block reason is reported. When the drop row is first, beforeKey and
                  // beforeEdit are both null, so this branch is skipped.
                  if (beforeEdit != beforeKey && afterEdit != currentKey) {
                     return new CacheKey(null, null, (String)Assertions.requireNotNull((Object)view.getBlockReason(beforeKey)));
                  } else if (beforeEdit != null) {
                     String textKey = view.getBlockReason(beforeEdit);
                     return textKey != null ? new CacheKey(null, null, textKey) : new CacheKey(beforeEdit, false, null);
                  } else {
                     Assertions.requireNotNull(afterEdit);
                     String textKey = view.getBlockReason(afterEdit);
                     return textKey != null ? new CacheKey(null, null, textKey) : new CacheKey(afterEdit, true, null);
                  }
               } else {
                  return new CacheKey(null, null, null);
               }
            }
         }
      }
   }

   /**
    * Returns the row's commit as swap target only when it differs from the dragged commit, has no
    * block reason, and its normalized author equals the dragged commit's. Two null authors count
    * as equal. A different author yields nulls in both slots rather than a reason.
    */
   public static Pair2 checkSwap(@NotNull List draggedItems, @Nullable Object overKey, CommitListView view) {
      if (draggedItems == null) {
         throwNullArgument(1);
      }

      if (overKey == null) {
         return new Pair2(null, null);
      } else if (draggedItems.size() != 1) {
         return new Pair2(null, null);
      } else {
         Object dragged = view.getCommit(draggedItems.getFirst());
         if (dragged == null) {
            return new Pair2(null, null);
         } else if (!view.isEditable(dragged)) {
            return new Pair2(null, view.getBlockReason(dragged));
         } else {
            List commits = view.getCommits();
            if (!commits.contains(dragged)) {
               return new Pair2(null, "Displayed commits seem to be outdated.");
            } else if (dragged == overKey) {
               return new Pair2(null, null);
            } else {
               String reason = view.getBlockReason(overKey);
               if (reason != null) {
                  return new Pair2(null, reason);
               } else {
                  String dragSubject = normalizeAuthor(view.getAuthor(dragged));
                  String targetSubject = normalizeAuthor(view.getAuthor(overKey));
                  return !Objects.equals(dragSubject, targetSubject) ? new Pair2(null, null) : new Pair2(overKey, null);
               }
            }
         }
      }
   }

   @Nullable
   private static String normalizeAuthor(@Nullable String uncanonicalized) {
      return uncanonicalized == null ? null : AbstractSquashAction.normalizeCommitMessage(uncanonicalized);
   }

   private static void throwNullArgument(int n) {
      String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
      throw new IllegalArgumentException(message);
   }
}

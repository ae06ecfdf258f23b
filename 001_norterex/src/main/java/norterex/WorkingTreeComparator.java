/*
 * Labels and orders working-tree entries for a table column. describeChange builds text from the
 * entry's change kind, or from its status when there is no kind. compareChanges sorts by one
 * shared rank table, then breaks ties among content changes and then among renames. Conflicted
 * entries are split off and ordered by the index-state comparison.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WorkingTreeComparator extends TextComparator {
   private static final Map statusRank;
   private static final Map stateRank;

   public static String describeChange(@NotNull DetailedEntry entry) {
      StatusRequest change = entry.getKind();
      if (change == null) {
         // Without a change kind the status must be present, because requireNotNull rejects null.
         // An UNCHANGED status is shown with the AS_INDEX text.
         WorkingTreeStatus status = Assertions.requireNotNull(entry.getStatus());
         if (status == WorkingTreeStatus.UNCHANGED) {
            return WorkTreeFileStatus.AS_INDEX.toString();
         } else {
            return status.toString();
         }
      } else {
         WorkTreeFileStatus type = change.getType();
         Target link = entry.getLink();
         // A local link takes precedence over every type and picks one of two rename labels by
         // whether the link is recursive.
         if (link != null && link.isLocal()) {
            return link.isRecursive() ? "Rename source (missing)" : "Renamed (untracked)";
         } else if (entry.getKeyRef() == IndexStatus.INTENT_TO_ADD) {
            return "Intent to Add";
         } else if (type != WorkTreeFileStatus.AS_HEAD && type != WorkTreeFileStatus.MODIFIED) {
            return type.toString();
         } else {
            boolean includeUntracked = change.isIncludeUntracked();
            boolean recursive = change.isRecursive();
            // Recursive without untracked adds no suffix. Otherwise the suffix follows the flags:
            // no flag gives "EOLs only, not stageable", recursive gives "Content and File Mode",
            // ignored gives "EOLs and File Mode" or "EOLs only" depending on untracked, and
            // untracked alone gives "File Mode".
            if (recursive && !includeUntracked) {
               return type.toString();
            } else {
               boolean includeIgnored = change.isIncludeIgnored();
               StringBuilder builder = new StringBuilder();
               builder.append(type.toString());
               builder.append(" (");
               if (!recursive && !includeUntracked && !includeIgnored) {
                  builder.append("EOLs only, not stageable");
               } else if (recursive) {
                  builder.append("Content and File Mode");
               } else if (includeIgnored) {
                  builder.append("EOLs");
                  if (includeUntracked) {
                     builder.append(" and File Mode");
                  } else {
                     builder.append(" only");
                  }
               } else {
                  builder.append("File Mode");
               }

               builder.append(")");
               return builder.toString();
            }
         }
      }
   }

   public static int compareChanges(@NotNull DetailedEntry first, @NotNull DetailedEntry second, boolean ascending) {
      IndexStatus firstKey = first.getKeyRef();
      IndexStatus secondKey = second.getKeyRef();
      if (firstKey != IndexStatus.CONFLICTED && secondKey != IndexStatus.CONFLICTED) {
         StatusRequest firstChange = first.getKind();
         StatusRequest secondChange = second.getKind();
         WorkingTreeStatus firstStatus = first.getStatus();
         WorkingTreeStatus secondStatus = second.getStatus();
         WorkTreeFileStatus firstType = firstChange != null ? firstChange.getType() : null;
         WorkTreeFileStatus secondType = secondChange != null ? secondChange.getType() : null;
         // Entries with a kind rank by type and the rest by status, in one interleaved table; for
         // example, an UNTRACKED type (4) is compared against a MODIFIED status (5). Each value
         // reaching here needs a rank, because the map result is unboxed.
         int result = Comparators.compareInts(
            firstType != null ? (Integer)statusRank.get(firstType) : (Integer)stateRank.get(firstStatus),
            secondType != null ? (Integer)statusRank.get(secondType) : (Integer)stateRank.get(secondStatus)
         );
         // Ties between two AS_HEAD or MODIFIED changes fall back to contentRank.
         if (result == 0 && firstChange != null && secondChange != null && (firstType == WorkTreeFileStatus.AS_HEAD || firstType == WorkTreeFileStatus.MODIFIED) && (secondType == WorkTreeFileStatus.AS_HEAD || secondType == WorkTreeFileStatus.MODIFIED)) {
            result = Comparators.compareInts(contentRank(firstChange), contentRank(secondChange));
         }

         if (result == 0) {
            // Negated, so rename ranks are ordered opposite to the other ranks.
            result = -Comparators.compareInts(renameRank(first.getLink(), firstType), renameRank(second.getLink(), secondType));
         }

         return Comparators.applyDirection(result, ascending);
      } else {
         // When only one entry is conflicted, that alone decides the order, and ascending is not
         // applied. Only two conflicted entries go to IndexStateColumn together with the
         // direction.
         int conflictResult = Comparators.compareBooleans(firstKey == IndexStatus.CONFLICTED, secondKey == IndexStatus.CONFLICTED);
         return conflictResult != 0 ? conflictResult : IndexStateColumn.compareStatus(first, second, ascending);
      }
   }

   public WorkingTreeComparator() {
      this("Working Tree State");
   }

   public WorkingTreeComparator(String name) {
      super(name);
   }

   @Override
   protected boolean isSortable() {
      // Reports this column as not sortable even though compare is implemented.
      return false;
   }

   @Nullable
   public String describeItem(@NotNull ReadOnlyVcsNode node) {
      return CombinedStateColumn.getDefaultStateText(node);
   }

   public int compareItems(@NotNull ReadOnlyVcsNode first, @NotNull ReadOnlyVcsNode second, boolean ascending) {
      return compareChanges((DetailedEntry)first, (DetailedEntry)second, ascending);
   }

   /**
    * Mirrors describeChange's suffix cases: 0 means no suffix, 1 "Content and File Mode", 2 "EOLs
    * and File Mode", 3 "EOLs only", and 4 covers both "File Mode" and "EOLs only, not stageable".
    */
   private static int contentRank(StatusRequest change) {
      boolean includeUntracked = change.isIncludeUntracked();
      boolean recursive = change.isRecursive();
      if (recursive && !includeUntracked) {
         return 0;
      } else if (recursive) {
         return 1;
      } else {
         return change.isIncludeIgnored() ? (includeUntracked ? 2 : 3) : 4;
      }
   }

   /**
    * Unlike describeChange, this does not check isLocal. Any recursive link on a MISSING type
    * scores 1, any non-recursive link on an UNTRACKED type scores 2, and everything else scores 0.
    */
   private static int renameRank(@Nullable Target link, @Nullable WorkTreeFileStatus type) {
      if (link != null && type != null) {
         if (link.isRecursive() && type == WorkTreeFileStatus.MISSING) {
            return 1;
         } else {
            return !link.isRecursive() && type == WorkTreeFileStatus.UNTRACKED ? 2 : 0;
         }
      } else {
         return 0;
      }
   }

   @Nullable
   @Override
   public String toText(@NotNull Object item) {
      return this.describeItem((ReadOnlyVcsNode)item);
   }

   @Override
   public int compare(@NotNull Object first, @NotNull Object second, boolean ascending) {
      // Items are cast to ReadOnlyVcsNode, and compareItems casts them on to DetailedEntry, so
      // every item in this column must be a DetailedEntry.
      return this.compareItems((ReadOnlyVcsNode)first, (ReadOnlyVcsNode)second, ascending);
   }

   static {
      // Both maps share one running rank, so states and statuses interleave in a single sort order.
      int rank = 0;
      stateRank = new HashMap();
      statusRank = new HashMap();
      // Ranks run from 0 for the MISSING state to 22 for the IGNORED type; the MODIFIED state (5)
      // sits between the UNTRACKED type (4) and the MODIFIED type (6). Inserting a line shifts
      // every rank after it.
      stateRank.put(WorkingTreeStatus.MISSING, rank++);
      statusRank.put(WorkTreeFileStatus.INACCESSIBLE, rank++);
      statusRank.put(WorkTreeFileStatus.SPARSE_MODIFIED, rank++);
      statusRank.put(WorkTreeFileStatus.MISSING, rank++);
      statusRank.put(WorkTreeFileStatus.UNTRACKED, rank++);
      stateRank.put(WorkingTreeStatus.MODIFIED, rank++);
      statusRank.put(WorkTreeFileStatus.MODIFIED, rank++);
      statusRank.put(WorkTreeFileStatus.AS_HEAD, rank++);
      stateRank.put(WorkingTreeStatus.ASSUMED_MODIFIED, rank++);
      stateRank.put(WorkingTreeStatus.ASSUMED_UNCHANGED, rank++);
      statusRank.put(WorkTreeFileStatus.ASSUMED_MODIFIED, rank++);
      statusRank.put(WorkTreeFileStatus.ASSUMED_UNCHANGED, rank++);
      statusRank.put(WorkTreeFileStatus.AS_INDEX, rank++);
      statusRank.put(WorkTreeFileStatus.DELETED, rank++);
      stateRank.put(WorkingTreeStatus.UNCHANGED, rank++);
      stateRank.put(WorkingTreeStatus.NESTED_ROOT, rank++);
      stateRank.put(WorkingTreeStatus.SKIPPED, rank++);
      stateRank.put(WorkingTreeStatus.EMPTY, rank++);
      stateRank.put(WorkingTreeStatus.INACTIVE, rank++);
      statusRank.put(WorkTreeFileStatus.UNCHANGED, rank++);
      stateRank.put(WorkingTreeStatus.UNINITIALIZED, rank++);
      statusRank.put(WorkTreeFileStatus.SKIPPED, rank++);
      statusRank.put(WorkTreeFileStatus.IGNORED, rank++);
      // Debug builds assert that each type in ALL_STATES and each status in ALL has a rank, so
      // compareChanges never unboxes a missing entry.
      if (DebugFlags.isDebugBuild) {
         Iterator statusIterator = WorkTreeFileStatus.ALL_STATES.iterator();

         while (statusIterator.hasNext()) {
            WorkTreeFileStatus status = (WorkTreeFileStatus)statusIterator.next();
            Assertions.assertTrue(statusRank.get(status) != null);
         }

         Iterator stateIterator = WorkingTreeStatus.ALL.iterator();

         while (stateIterator.hasNext()) {
            WorkingTreeStatus state = (WorkingTreeStatus)stateIterator.next();
            Assertions.assertTrue(stateRank.get(state) != null);
         }
      }
   }
}

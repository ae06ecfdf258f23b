/*
 * Turns Git status entries into ChangeEntry objects, keeping only those the ChangeMatcher accepts,
 * and hands them out as a ChangeSet. Each add method reads the index type (null when there is no
 * index status) and a working-tree status, then asks the matcher. A kept entry is appended as a
 * ChangeEntry built from a ChangedEvent of the paths and the old path. Entries keep their add
 * order, and duplicates are not removed.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class EntryCollector {
   private final List entries;
   private final ChangeMatcher matcher;

   public EntryCollector(@NotNull ChangeMatcher matcher) {
      this.entries = new ArrayList();
      this.matcher = matcher;
   }

   /**
    * Matched with a WorkTreeFileStatus, so the WorkingTreeStatus slot is null.
    */
   public void addEntry(DetailedStatus entry, RepoPaths paths) {
      IndexNode index = entry.getIndexStatus();
      IndexStatus type = index != null ? index.getType() : null;
      WorkTreeFileStatus status = entry.getWorkingTreeStatus().getType();
      if (this.matcher.doesMatch(type, status, null)) {
         ChangedEvent selection = new ChangedEvent(paths, entry.getOldPath());
         ChangeEntry change = new ChangeEntry(selection, type, status, null, null, false);
         this.entries.add(change);
      }

   }

   /**
    * Tree entries are matched on their working-tree status object rather than a WorkTreeFileStatus, so
    * the other status slot is passed as null.
    */
   public void addTreeEntry(GitStatusEntry entry, RepoPaths paths) {
      IndexNode index = entry.getIndexStatus();
      IndexStatus type = index != null ? index.getType() : null;
      WorkingTreeStatus status = entry.getWorkingTreeStatus();
      if (this.matcher.doesMatch(type, null, status)) {
         ChangedEvent selection = new ChangedEvent(paths, entry.getOrigPath());
         ChangeEntry change = new ChangeEntry(selection, type, null, status, null, false);
         this.entries.add(change);
      }

   }

   public void addEntryWithPrevious(DetailedStatus prev, DetailedStatus entry, Target previous, RepoPaths paths) {
      IndexNode index = entry.getIndexStatus();
      IndexStatus type = index != null ? index.getType() : null;
      WorkTreeFileStatus status = entry.getWorkingTreeStatus().getType();
      IndexNode index2 = prev.getIndexStatus();
      IndexStatus type2 = index2 != null ? index2.getType() : null;
      WorkTreeFileStatus status2 = prev.getWorkingTreeStatus().getType();
      // It is enough for either the current or the previous status to match for the entry to be
      // kept.
      if (this.matcher.doesMatch(type, status, null) || this.matcher.doesMatch(type2, status2, null)) {
         ChangedEvent selection = new ChangedEvent(paths, entry.getOldPath());
         // Content is computed unless all three hold: a previous target exists, the entry is
         // ADDED, and the matcher needs file content. For example, an added file with a previous
         // target and a content-needing matcher gets false.
         boolean computeContent = previous == null || type != IndexStatus.ADDED || !this.matcher.needsFileContent();
         ChangeEntry change = new ChangeEntry(selection, type, status, null, previous, computeContent);
         this.entries.add(change);
      }

   }

   /**
    * Can be called more than once; each result covers everything added so far.
    */
   public ChangeSet getResult() {
      return ChangeSet.of(this.entries);
   }
}

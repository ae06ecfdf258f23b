/*
 * Derives three change flags from an entry's statuses and its link, and ShowChangesAction4 uses
 * them to choose a compare mode. A link counts only when it is not recursive. The flag names are
 * used as they stand.
 */
package norterex;

final class SelectionFlags {
   final boolean hasWorkingTreeChange;
   final boolean hasConflict;
   final boolean hasIndexChange;

   SelectionFlags(DetailedEntry entry) {
      Target link = entry.getLink();
      Target usableLink = link != null && !link.isRecursive() ? link : null;
      // True for a working-tree status that isModifiedOrHead accepts, ASSUMED_MODIFIED, a MODIFIED
      // overall status, or a usable local link.
      this.hasWorkingTreeChange = WorkTreeFileStatus.isModifiedOrHead(entry.getNameRef()) || entry.getNameRef() == WorkTreeFileStatus.ASSUMED_MODIFIED || entry.getStatus() == WorkingTreeStatus.MODIFIED || usableLink != null && usableLink.isLocal();
      IndexStatus indexStatus = entry.getKeyRef();
      this.hasConflict = indexStatus == IndexStatus.ADDED || indexStatus == IndexStatus.UNCHANGED || indexStatus == IndexStatus.MODIFIED || indexStatus == IndexStatus.REMOVED;
      // Any usable link sets this flag, local or not, as does a MODIFIED index status.
      this.hasIndexChange = indexStatus == IndexStatus.MODIFIED || usableLink != null && !usableLink.isLocal() || usableLink != null && usableLink.isLocal();
   }
}

package norterex;

import java.util.Collection;
import java.util.List;

/**
 * Answer of the question how two selected files are compared: with each other, or each with its
 * repository content; cancel does nothing.
 */
final class SelectionCallback extends AbstractOptionListener {
   final ShowChangesAction4 owner;
   final Collection entries;
   final List comparable;

   SelectionCallback(ShowChangesAction4 owner, Collection entries, List comparable) {
      this.owner = owner;
      this.entries = entries;
      this.comparable = comparable;
   }

   @Override
   protected void resetCache() {
      // This answer compares the two selected entries with each other.
      this.owner.compareTwoSelectedFiles(this.entries);
   }

   @Override
   protected void onCancel() {
      // This answer opens the changes dialog for the comparable entries instead of comparing the
      // pair.
      this.owner.showChangesDialog(this.comparable);
   }
}

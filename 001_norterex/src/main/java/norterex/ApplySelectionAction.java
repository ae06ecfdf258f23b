/*
 * Adds the blame entries behind the lines selected in a BlameTextView to the branch selection in a
 * BranchSelectionModel, keeping any branches already selected; nothing happens when
 * getSelectedLines returns null.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ApplySelectionAction extends Action {
   private final BlameTextView source;
   @NotNull
   private final BranchSelectionModel filterHolder;

   public ApplySelectionAction(@NotNull BlameTextView source, @NotNull BranchSelectionModel filterHolder) {
      super();
      this.source = source;
      this.filterHolder = filterHolder;
   }

   @Override
   protected void execute() {
      List selectedLines = this.source.getSelectedLines();
      if (selectedLines != null) {
         BranchSelectionState branches = this.filterHolder.getSelected();
         Set selection = BlameTextView.collectBlames(selectedLines);
         // A null state means nothing was selected before, so the collected set is used alone;
         // otherwise the old branches and the new ones are unioned, and duplicates collapse into
         // one set.
         Set merged = branches != null ? CollectionUtils.union(new Collection[]{branches.getBranches(), selection}) : selection;
         this.filterHolder.setSelected(BranchSelectionState.create(merged));
      }
   }
}

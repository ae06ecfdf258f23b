/*
 * Replaces the list part of the panel's RefPairList anchor with the commit ids of the selected
 * rows, keeps the ref from getAnchor().getRef(), and then calls updateContent. The action is
 * available only while the panel's unwrapped style is an AbstractGraphColorer. It is enabled only
 * when at least one row is selected and every selected row has a commit id.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class SetAnchorCommitAction extends Action {
   private final RefLogPanelModel source;

   public SetAnchorCommitAction(@NotNull RefLogPanelModel source) {
      this.source = source;
      // Enablement depends on both the branch and the row selection, so both listeners recompute
      // it.
      source.addBranchChangeListener(fp -> this.refreshState());
      source.addRowSelectionListener(() -> this.refreshState());
      this.refreshState();
   }

   @Override
   protected boolean isEnabled() {
      if (!(DelegatingRefColors.unwrap(this.source.getStyle()) instanceof AbstractGraphColorer)) {
         return false;
      } else {
         List refNodes = this.source.getSelectedCommits();
         boolean some = false;

         // 如果 Sha1Digest.null,则返回false
         for (RefNodeInfo refNodeInfo : (List<RefNodeInfo>) refNodes) {
            // A single row without a commit id disables the action, which is what allows execute
            // to require non-null ids.
            if (refNodeInfo.getCommitId() == null) {
               return false;
            }

            some = true;
         }

         return some;
      }
   }

   @Override
   protected void execute() {
      List newItems = new ArrayList();

      for (RefNodeInfo refNodeInfo : (List<RefNodeInfo>) (List) source.getSelectedCommits()) {
         newItems.add(Assertions.requireNotNull((refNodeInfo.getCommitId())));
      }
      this.source.setAnchor(new RefPairList(this.source.getAnchor().getRef(), newItems));
      this.source.updateContent();
   }

   @Override
   public boolean isAvailable() {
      return DelegatingRefColors.unwrap(this.source.getStyle()) instanceof AbstractGraphColorer;
   }
}

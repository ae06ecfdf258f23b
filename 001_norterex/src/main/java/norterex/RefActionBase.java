package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs on a single selected file change whose location is a CommitHolder.
 */
abstract class RefActionBase extends BaseFileAction {
   protected abstract void performOn(@NotNull ChangeStatusInfo node, LogWindowSelection commitSelection);

   protected RefActionBase(@NotNull LogWindowSelection commitSelection) {
      super(commitSelection);
   }

   /**
    * Callers run this only after findRef found a node, so the required check holds.
    */
   protected final void execute(@NotNull LogWindowSelection commitSelection) {
      ChangeStatusInfo node = Assertions.requireNotNull(this.findRef(commitSelection));
      this.performOn(node, commitSelection);
   }

   // 获得当前mode
   protected int getMode(@NotNull LogWindowSelection commitSelection) {
      return 1;
   }

   /**
    * Needs exactly one selected change. A non-file change falls back to the fallback change, which
    * must itself be a file with a CommitHolder location; otherwise null.
    */
   @Nullable
   protected ChangeStatusInfo findRef(@NotNull LogWindowSelection commitSelection) {
      List nodes = commitSelection.getNodeList();
      if (nodes.size() != 1) {
         return null;
      } else {
         ChangeStatusInfo node = (ChangeStatusInfo)nodes.getFirst();
         if (node.getRefSpec() != EntryKind.FILE) {
            node = commitSelection.getSelectedChange();
         }

         if (node != null && node.getRefSpec() == EntryKind.FILE) {
            if (!(node.getKind() instanceof CommitHolder)) {
               return null;
            } else {
               return node;
            }
         } else {
            return null;
         }
      }
   }

   @Override
   protected int getPriority(@NotNull Object o) {
      return this.getMode((LogWindowSelection)o);
   }

   @Override
   protected void execute(@NotNull Object o) {
      this.execute((LogWindowSelection)o);
   }
}

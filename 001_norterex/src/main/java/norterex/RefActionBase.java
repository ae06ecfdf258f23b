package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs on a single selected file change whose location is a CommitHolder.
 */
abstract class RefActionBase extends BaseFileAction {
   protected abstract void performOn(@NotNull ChangeStatusInfo node, CommitSelection6 commitSelection);

   protected RefActionBase(@NotNull CommitSelection6 commitSelection) {
      super(commitSelection);
   }

   /**
    * Callers run this only after findRef found a node, so the required check holds.
    */
   protected final void execute(@NotNull CommitSelection6 commitSelection) {
      ChangeStatusInfo node = Assertions.requireNotNull(this.findRef(commitSelection));
      this.performOn(node, commitSelection);
   }

   // 获得当前mode
   protected int getMode(@NotNull CommitSelection6 commitSelection) {
      return 1;
   }

   /**
    * Needs exactly one selected change. A non-file change falls back to the fallback change, which
    * must itself be a file with a CommitHolder location; otherwise null.
    */
   @Nullable
   protected ChangeStatusInfo findRef(@NotNull CommitSelection6 commitSelection) {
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
      return this.getMode((CommitSelection6)o);
   }

   @Override
   protected void execute(@NotNull Object o) {
      this.execute((CommitSelection6)o);
   }
}

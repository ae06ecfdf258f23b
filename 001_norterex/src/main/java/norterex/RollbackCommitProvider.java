/*
 * RevertActions subclass that turns a selected node into the commit id to act on.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class RollbackCommitProvider extends RevertActions {
   RollbackCommitProvider(LogRevertAction rollbackHandler, ActionContext2 actions, ActionOptions options) {
      super(actions, options);
   }

   @Nullable
   protected Sha1Digest toCommit(RefNodeInfo node) {
      return node.getCommitId();
   }

   /**
    * The generic override casts to RefNodeInfo, so any other node type raises ClassCastException.
    */
   @Override
   @Nullable
   protected Sha1Digest toCommit(Object node) {
      return this.toCommit((RefNodeInfo)node);
   }
}

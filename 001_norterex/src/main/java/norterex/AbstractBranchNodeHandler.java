package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action on the selection of a working tree window. It is enabled while the selection has
 * changes to act on or pending actions, and running it approves them all.
 */
public abstract class AbstractBranchNodeHandler extends NodeAction<BranchNode3>
{
   protected AbstractBranchNodeHandler(@NotNull final BranchNode3 model)
   {
      super(model);
   }

   protected abstract boolean hasChanges(@NotNull BranchNode3 model);

   protected abstract boolean hasPendingActions(@NotNull BranchNode3 model);

   protected abstract void approveAll(@NotNull BranchNode3 model);

   @Override
   protected final boolean accepts(@NotNull final BranchNode3 model)
   {
      // Either condition enables the action, and perform approves everything in both cases.
      return hasChanges(model) || hasPendingActions(model);
   }

   @Override
   protected final void perform(@NotNull final BranchNode3 model)
   {
      approveAll(model);
   }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Moves to the previous or next change of a diff document; beeps when there is none.
 */
final class DiffNavigationAction extends Action implements GroupChangeListener
{
   private final DiffDocument document;
   private final boolean forward;

   @NotNull
   public static Action previous(@NotNull DiffDocument document)
   {
      return new DiffNavigationAction(document, false);
   }

   @NotNull
   public static Action next(@NotNull DiffDocument document)
   {
      return new DiffNavigationAction(document, true);
   }

   private DiffNavigationAction(@NotNull DiffDocument document, boolean forward)
   {
      this.document = document;
      this.forward = forward;
      // Listening to group changes keeps the enabled state in step with the document's changes.
      document.addGroupListener(this);
      refreshState();
   }

   @Override
   public void notifyGroupChanged(TextPane pane)
   {
      refreshState();
   }

   @Override
   protected boolean isEnabled()
   {
      // Both the base action state and a change in this direction are required.
      return super.isEnabled() && document.hasChange(forward);
   }

   /**
    * The caret moves without telling this action, so the shown state may be stale; execute checks
    * again.
    */
   @Override
   protected boolean isAlwaysEnabled()
   {
      return true;
   }

   @Override
   protected void execute()
   {
      // When the caret has passed the last change in this direction, the user hears a beep instead
      // of nothing happening.
      if (!document.hasChange(forward)) {
         DisplayManager.beep();
         return;
      }
      document.navigate(forward);
   }
}

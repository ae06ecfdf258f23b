/*
 * Base for actions on a log window's commit selection. accepts requires the repository to have a
 * branch and the subclass's matches to hold for the selection node. After that, matchOverride's
 * answer or UnmodifiableCommits.canApply decides. applyEntry passes the same node to applyToNode,
 * which asks matchOverride again and may warn about unmodifiable commits. When commits are
 * selected it also asks for confirmation through HistoryRewriteGuard before calling the subclass's
 * applyNode.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractTreeFilter extends BaseFileAction {
   private final String label;
   private final ActionContext3 context;
   private final ActionOptions settings;

   protected abstract boolean matches(@NotNull CommitSelection3 node);

   protected abstract void applyNode(@NotNull CommitSelection3 node);

   protected AbstractTreeFilter(@NotNull String label, @NotNull LogWindowSelection selection, @NotNull ActionContext3 context, @NotNull ActionOptions settings) {
      super(selection);
      if (label == null) {
         $$$reportNull$$$0(0);
      }

      if (selection == null) {
         $$$reportNull$$$0(1);
      }

      if (context == null) {
         $$$reportNull$$$0(2);
      }

      if (settings == null) {
         $$$reportNull$$$0(3);
      }

      this.label = label;
      this.context = context;
      this.settings = settings;
      // init runs last, after label, context and settings are all assigned.
      this.init();
   }

   protected final boolean accepts(@NotNull LogWindowSelection args) {
      if (args == null) {
         $$$reportNull$$$0(4);
      }

      if (!RepositoryActionBase.hasBranch(args.getRepositoryOrNull())) {
         return false;
      } else {
         CommitSelection3 node = args.getSortOrder();
         if (!this.matches(node)) {
            return false;
         } else {
            // A non-null override replaces the canApply check; null falls back to it.
            Boolean override = this.matchOverride(node);
            return override != null ? override : UnmodifiableCommits.canApply(node);
         }
      }
   }

   protected final void applyEntry(@NotNull LogWindowSelection args) {
      if (args == null) {
         $$$reportNull$$$0(5);
      }

      this.applyToNode(args.getSortOrder());
   }

   /**
    * Returns null by default, which defers to the unmodifiable-commit checks. Subclasses can
    * return TRUE to skip those checks, or FALSE to make accepts fail and applyToNode do nothing.
    */
   @Nullable
   protected Boolean matchOverride(@NotNull CommitSelection3 node) {
      if (node == null) {
         $$$reportNull$$$0(6);
      }

      return null;
   }

   protected final void applyToNode(CommitSelection3 node) {
      ShellScope owner = this.context.getShellScope();
      Boolean override = this.matchOverride(node);
      // FALSE stops here; TRUE skips the unmodifiable warning; null continues only if
      // warnIfUnmodifiable returns true.
      if (!Boolean.FALSE.equals(override)) {
         if (override != null || UnmodifiableCommits.warnIfUnmodifiable(this.label, node, owner)) {
            List commits = node.getSelectedCommits();
            // With no selected commits applyNode runs at once; otherwise it runs only through the
            // callback handed to confirmIfPushed.
            if (commits.isEmpty()) {
               this.applyNode(node);
            } else {
               HistoryRewriteGuard.confirmIfPushed(commits, this.label, owner, this.settings.getHookRegistry(), this.context.getChangeFilter(), () -> {
                  this.applyNode(node);
               });
            }

         }
      }
   }

   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent k) {
      // Any argument that is not a LogWindowSelection fails the cast; execute below casts the same
      // way.
      return this.accepts((LogWindowSelection)k);
   }

   @Override
   protected void execute(@NotNull Object args) {
      this.applyEntry((LogWindowSelection)args);
   }

   /**
    * Throws IllegalArgumentException naming the null argument's position; indexes 4 to 6 come from
    * first parameters and fall to the default, reporting 0.
    */
   private static void $$$reportNull$$$0(int index) {
      Object[] arguments = new Object[1];
      switch(index) {
      case 1:
         arguments[0] = "1";
         break;
      case 2:
         arguments[0] = "2";
         break;
      case 3:
         arguments[0] = "3";
         break;
      default:
         arguments[0] = "0";
         break;
      }

      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", arguments));
   }
}

/*
 * The header for the right pane, titled "New contents". It shows the compare view's right revision
 * and uses a message for a file that is absent after the commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NewContentsSide extends CompareSideBase {
   public NewContentsSide(@NotNull CompareViewBase view, @NotNull GravatarCache context, @NotNull DateFormatFactory contentSource, @NotNull PanelLayoutGroup loggerFactory, @NotNull CursorManager eventFlags) {
      super("New contents", view, context, contentSource, loggerFactory, "file doesn't exist after commit", eventFlags);
   }

   @Override
   @Nullable
   protected RepositoryRef getSideRevision(@NotNull CompareViewBase view) {
      return view.getRightRevision();
   }
}

/*
 * The header for the left pane, titled "Old contents". It shows the compare view's left revision
 * and uses a message for a file that is absent before the commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OldContentsSide extends CompareSideBase {
   public OldContentsSide(@NotNull CompareViewBase view, @NotNull GravatarCache context, @NotNull DateFormatFactory contentSource, @NotNull PanelLayoutGroup loggerFactory, @NotNull CursorManager eventFlags) {
      super("Old contents", view, context, contentSource, loggerFactory, "file didn't exist before commit", eventFlags);
   }

   @Override
   @Nullable
   protected RepositoryRef getSideRevision(@NotNull CompareViewBase view) {
      return view.getLeftRevision();
   }
}

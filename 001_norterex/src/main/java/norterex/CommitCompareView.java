/*
 * Shows the old-versus-new diff of one file from the commit model and remembers both panes' carets
 * for each file. onModelChanged saves the carets under the file being left. It then hands the new
 * diff to updateFromModel, and if the text was redrawn it restores the carets saved for the new
 * file. onEditorChanged and getSavedRightState refresh the entry for the current file, so
 * savedStates and currentFile together track what the panes show.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitCompareView extends CompareViewBase {
   /**
    * Maps each CheckoutParams shown so far to its ViewStatePair; entries are only added or
    * replaced, never removed.
    */
   private final Map savedStates = new HashMap<>();
   @Nullable
   private CheckoutParams currentFile;

   public CommitCompareView(@NotNull ComparePreferences settings, @NotNull CompareExecutorContext actions, @NotNull GravatarCache context, @NotNull DateFormatFactory loggerFactory, @NotNull Preferences helpOptions, @NotNull ChangeNotifier helpContext, @NotNull DispatcherFactory statusFactory, @NotNull CursorManager eventFlags) {
      super("Commit Compare", settings, actions, context, loggerFactory, helpOptions, helpContext, getDescription(), statusFactory, eventFlags);
   }

   public void onModelChanged(@NotNull BlameModel model) {
      BlameViewKind viewKind = model.getViewKind();
      CommitKey commitKey = model.getBlamePosition();
      CheckoutParams file;
      RevisionDiffResult diff;
      // In the diff view kind the file is the blame position's path; otherwise it is the commit
      // file's file, which is null when no commit file is set.
      if (viewKind == BlameViewKind.diff) {
         file = commitKey.getPath();
         diff = model.getCompareContents();
      } else {
         FileDiff fileDiff = model.getCommitFile();
         file = fileDiff != null ? fileDiff.getFile() : null;
         diff = model.getCompareContents();
      }

      // The save must happen before updateFromModel replaces the pane content; otherwise the
      // carets of the file being left would be lost.
      if (this.currentFile != null) {
         this.savedStates.put(this.currentFile, new ViewStatePair(this.getLeftState(), this.getRightState()));
      }

      RepositoryRef leftRevision = diff != null ? diff.getBeforeCommit() : null;
      RepositoryRef rightRevision = diff != null ? diff.getAfterCommit() : null;
      ViewStatePair saved = (ViewStatePair)this.savedStates.get(file);
      // Passing saved != null as keepFocus stops updateFromModel from revealing the current change
      // when carets are about to be restored. They are restored only when the text was actually
      // reloaded.
      if (this.updateFromModel(file != null ? file.getCommitId() : null, diff, leftRevision, rightRevision, null, commitKey, saved != null) && saved != null) {
         this.setLeftState(saved.leftState);
         this.setRightState(saved.rightState);
      }

      this.currentFile = file;
   }

   public void onEditorChanged(@Nullable LayoutCell caret, @NotNull BlameModel model) {
      CheckoutParams f = model.getBlamePosition().getPath();
      if (f != null && Objects.equals(this.currentFile, f) && caret != null) {
         this.setRightState(caret);
         this.savedStates.put(f, new ViewStatePair(this.getLeftState(), this.getRightState()));
      }
   }

   @Nullable
   public LayoutCell getSavedRightState(@NotNull BlameModel model) {
      CheckoutParams f = model.getBlamePosition().getPath();
      if (f == null) {
         return null;
      } else {
         if (Objects.equals(this.currentFile, f)) {
            this.savedStates.put(this.currentFile, new ViewStatePair(this.getLeftState(), this.getRightState()));
         }

         ViewStatePair saved = (ViewStatePair)this.savedStates.get(f);
         return saved != null ? saved.rightState : null;
      }
   }

   private static String getDescription() {
      return "This view shows the diff for the selected file from the above *Files* view.";
   }
}

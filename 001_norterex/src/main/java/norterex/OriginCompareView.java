/*
 * Shows the diff for the selected origin candidate, built from the model's origin contents and
 * origin lines. The file id comes from the match commit. The start of the selected origin's before
 * range becomes the change index, so the left caret moves to that line when the text reloads.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class OriginCompareView extends CompareViewBase {
   public OriginCompareView(@NotNull ComparePreferences settings, @NotNull CompareExecutorContext actions, @NotNull GravatarCache context, @NotNull DateFormatFactory loggerFactory, @NotNull Preferences helpOptions, @NotNull ChangeNotifier helpContext, @NotNull DispatcherFactory statusFactory, @NotNull CursorManager eventFlags) {
      super("Origin Compare", settings, actions, context, loggerFactory, helpOptions, helpContext, getDescription(), statusFactory, eventFlags);
   }

   public void onModelChanged(@NotNull BlameModel model) {
      CheckoutParams selectedCheckout = model.getMatchCommit();
      Sha1Digest file = selectedCheckout != null ? selectedCheckout.getCommitId() : null;
      RevisionDiffResult diff = model.getOriginContents();
      RepositoryRef leftRevision = diff != null ? diff.getBeforeCommit() : null;
      RepositoryRef rightRevision = diff != null ? diff.getAfterCommit() : null;
      VersionedEntries lineSelection = model.getOriginLines();
      BlameLineOrigin change = lineSelection != null ? lineSelection.getSelection() : null;
      // keepFocus is always true here, so when no line is selected the current change is never
      // revealed; a selected line moves the caret instead.
      this.updateFromModel(file, diff, leftRevision, rightRevision, change != null ? Integer.valueOf(change.getBefore().getStart()) : null, model.getComparePosition(), true);
   }

   private static String getDescription() {
      return "This view shows the diff for the selected origin candidate\\/file from the above *Origin Candidates*\\/*Files* view.";
   }
}

/*
 * Log chooser dialog where the user picks a commit and one of three buttons: create a merge
 * commit, merge to the working tree, or squash-merge. refresh takes the create-commit and squash
 * flags that each option is built with. refreshWith records the flags and the merge target from
 * the single selected node. It then closes the dialog at once for squash, or runs a
 * MergeRefreshTask under a progress dialog for the other two modes. Callers read the outcome
 * through the getters, and the create-commit choice is saved under "git.merge.commit" on a close
 * with result 2.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.Icons;

final class MergeDialog extends LogChooserDialog {
   final CacheProvider dialogHost;
   private final ViewContext taskRunner;
   private final Preferences settings;
   final ScopedRepo node;
   private final Action commitOption;
   private final Action workingTreeOption;
   private final Action squashOption;
   private NamedRef2 selectedRef;
   /**
    * Reset to false by every refreshWith; it is package-visible and is read by MergeDialogAction
    * through isResultReady.
    */
   boolean resultReady;
   private boolean createCommit;
   private boolean squashMode;

   public MergeDialog(@NotNull ScopedRepo node, @Nullable String warning, LogRootSettingsProvider rootSettings, CacheProvider dialogHost, ViewContext taskRunner, @NotNull WindowPlacementProvider placementProvider, @NotNull Preferences settings, @NotNull ShellScope shellScope) {
      super(node, MergeActions.noCommitName("sgMerge", warning), MergeTexts.getMergeTitle(), MergeTexts.getMergeDialogHint(), Icons.getMergeImage(), false, rootSettings, dialogHost, taskRunner, shellScope);
      this.dialogHost = dialogHost;
      this.taskRunner = taskRunner;
      this.settings = settings;
      this.node = node;
      this.setTitle(MergeTexts.getMergeActionLabel());
      this.setPlacer("git.merge", 730, 570, placementProvider);
      // The commit option receives the warning as its branchName, so any warning disables that
      // option's no-name path; only this option gets refreshState at construction.
      this.commitOption = new MergeCommitOption(this, MergeTexts.getCreateMergeCommitName(), true, false, warning);
      this.commitOption.refreshState();
      this.workingTreeOption = new MergeOption(this, MergeTexts.getMergeToWorkingTreeName(), false, false);
      this.squashOption = new MergeOption(this, MergeTexts.getSquashMergeName(), false, true);
      this.setMessage(warning);
   }

   @Override
   protected void initChooser(LogChooserPresenter presenter) throws ValidationException {
      presenter.checkSelection("Select the start commit of the branch from where the commits should be merged. To merge multiple single commits, use Cherry-Pick instead.");
   }

   @Override
   protected void populate(@NotNull ButtonPanel buttonPanel) {
      Button commitButton = buttonPanel.addButton(this.commitOption, ButtonKind.AFFIRMATION);
      Button workingTreeButton = buttonPanel.addButton(this.workingTreeOption, ButtonKind.AFFIRMATION);
      Button squashButton = buttonPanel.addButton(this.squashOption, ButtonKind.AFFIRMATION);
      buttonPanel.addButton(this.getCancelAction(), ButtonKind.CANCEL);
      this.uiTracker.addButton(commitButton);
      this.uiTracker.addButton(workingTreeButton);
      this.uiTracker.addButton(squashButton);
      // The default button follows the saved choice: commit when "git.merge.commit" is true
      // (default true) and the commit option is selected, otherwise working tree; squash is never
      // the default.
      this.setDefaultButton(this.isCommitMergeSelected() ? commitButton : workingTreeButton);
   }

   @Override
   protected void setPanelVisible(boolean enabled) {
      this.commitOption.setEnabled(enabled);
      this.workingTreeOption.setEnabled(enabled);
      this.squashOption.setEnabled(enabled);
   }

   @Override
   protected Action createRefreshHandler() {
      // Uses the same rule as the default button in populate, so the two stay in step.
      return this.isCommitMergeSelected() ? this.commitOption : this.workingTreeOption;
   }

   @Override
   @NotNull
   protected Control createMainControl(@NotNull Composite parent) {
      Control control = this.createContent(parent);
      LogChooserPresenter chooserModel = this.getChooserModel();
      // requireNotNull on the head id means the dialog needs a repository with a HEAD commit,
      // which the reachability colour scheme is built around.
      Sha1Digest headCommit = Assertions.requireNotNull(this.node.getHeadId());
      ThemeColorProvider colorProvider = new ThemeColorProvider(parent.getDisplay());
      CommitReachabilityColorScheme.install(chooserModel, headCommit, colorProvider, false);
      this.isRegistryValid();
      return control;
   }

   @Override
   protected void disposeShell(int result) {
      super.disposeShell(result);
      // Stores the last createCommit flag, which isCommitMergeSelected reads back as the default
      // next time.
      if (result == 2 && this.commitOption.isSelected()) {
         this.settings.putBoolean("git.merge.commit", this.createCommit);
      }

   }

   public boolean isCreateCommit() {
      return this.createCommit;
   }

   public boolean isResultReady() {
      return this.resultReady;
   }

   public boolean isSquashMode() {
      return this.squashMode;
   }

   public NamedRef2 getSelectedRef() {
      return this.selectedRef;
   }

   private boolean isCommitMergeSelected() {
      return this.settings.getBoolean("git.merge.commit", true) && this.commitOption.isSelected();
   }

   void refresh(boolean createCommit, boolean squash) {
      LogChooserPresenter chooserModel = this.getChooserModel();
      // With no single selection nothing happens, so the flags and the target keep their earlier
      // values.
      RefNodeInfo selection = chooserModel.getSingleSelection();
      if (selection != null) {
         this.refreshWith(createCommit, squash, selection);
      }
   }

   private void refreshWith(boolean createCommit, boolean squashMode, RefNodeInfo selection) {
      this.createCommit = createCommit;
      this.squashMode = squashMode;
      this.selectedRef = MergeHelper.getMergeTarget(selection);
      this.resultReady = false;
      // Squash closes immediately with result 2 and leaves resultReady false. The other modes keep
      // the dialog open while MergeRefreshTask runs on the task runner's executor, with the mode
      // name as its title.
      if (squashMode) {
         this.close(2);
      } else {
         String title = createCommit ? MergeTexts.getCreateMergeCommitName() : MergeTexts.getMergeToWorkingTreeName();
         WidgetDispatcher dispatcher = new WidgetDispatcher(this);
         ProgressDialog.show(new MergeRefreshTask(this, selection, title), this.taskRunner.getExecutor(), "Refresh", true, true, dispatcher, this.getShellScope());
      }

   }
}

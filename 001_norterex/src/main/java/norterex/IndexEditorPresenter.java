/*
 * Save action for the index editor. It watches the merge writer as the staged side and the right
 * writer as the unstaged side, and it is enabled only after init supplies a SaveStageHandler,
 * while no save is running and at least one side has changed. Any snapshot change or change to the
 * saving flag calls refreshState. A save first asks for a line separator, then takes the changed
 * sides out of character mode and collects the lines of both providers. It hands them, with the
 * changed flags, to the handler through an IndexSaveCallbackImpl that carries the follow-up task.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class IndexEditorPresenter extends Action {
   final HighlightContext highlightContext;
   private final ModificationListener view;
   final ShellScope progressContext;
   final SnapshotTracker stagedChanges;
   final SnapshotTracker unstagedChanges;
   private LineSeparatorSupplier editorWindow;
   private SaveStageHandler stageSaver;
   ReaderWriterFactory initialState;
   ReaderWriterFactory currentState;
   private boolean saving;

   public IndexEditorPresenter(@NotNull HighlightContext highlightContext, @NotNull ModificationListener view, @NotNull ShellScope progressContext) {
      super();
      this.highlightContext = highlightContext;
      this.view = view;
      this.progressContext = progressContext;
      SnapshotObserver observer = () -> {
         this.refreshState();
      };
      this.stagedChanges = SnapshotTracker.track(highlightContext.getMergeWriter(), observer);
      this.unstagedChanges = SnapshotTracker.track(highlightContext.getRightWriter(), observer);
      // stageSaver stays null until init runs, so the save control starts out disabled.
      this.updateSaveState();
      this.refreshState();
   }

   @Override
   protected void execute() {
      this.saveChanges(NoOpRunnable.NO_OP);
   }

   @Override
   protected void update() {
      this.updateSaveState();
   }

   @Override
   protected boolean isEnabled() {
      return super.isEnabled() && !this.saving && this.stageSaver != null && this.hasChanges();
   }

   public void init(@NotNull ReaderWriterFactory initialState, @NotNull ReaderWriterFactory currentState, @NotNull SaveStageHandler stageSaver) {
      this.initialState = initialState;
      this.currentState = currentState;
      this.stageSaver = stageSaver;
      this.refreshState();
   }

   /**
    * Offers Save or Discard; CloseConfirmListener receives the task to run afterwards.
    */
   public void confirmClose(Runnable task) {
      (new AffirmationDialog("sgIndexEditorSaveOrDiscard", "Close", "Do you want to save your changes?", "Your changes will be lost, if you don't save them now.", "Save", "Discard", true, true, this.progressContext)).show(new CloseConfirmListener(this, task));
   }

   public boolean isSaving() {
      return this.saving;
   }

   final void setSaving(boolean saving) {
      this.saving = saving;
      this.refreshState();
   }

   public boolean hasChanges() {
      return this.stagedChanges.isChanged() || this.unstagedChanges.isChanged();
   }

   private void updateSaveState() {
      this.view.setSaveEnabled(this.isEnabled());
   }

   void saveChanges(Runnable task) {
      // the line separator is chosen first, then the changed sides are saved
      Consumer<LineSeparator> onLineSeparatorChosen = (separator) -> {
         this.editorWindow = new FixedLineSeparatorWriterSupplier(separator);
         boolean stagedChanged = this.stagedChanges.isChanged();
         boolean unstagedChanged = this.unstagedChanges.isChanged();
         // With neither side changed, nothing is saved and task is not run here.
         if (stagedChanged || unstagedChanged) {
            // Saving is set before the handler is called, so isEnabled reports false for the rest
            // of the save.
            this.setSaving(true);
            if (stagedChanged) {
               this.highlightContext.setMergeCharacterMode(false);
            }

            if (unstagedChanged) {
               this.highlightContext.setRightCharacterMode(false);
            }

            TextLines initialStaged = this.highlightContext.createMergeProvider().getLines();
            TextLines currentStaged = this.highlightContext.createRightProvider().getLines();
            this.stageSaver.saveStage(stagedChanged, unstagedChanged, this.progressContext, new IndexSaveCallbackImpl(this, initialStaged, separator, currentStaged, stagedChanged, unstagedChanged, task));
         }
      };
      LineSeparatorDialog.selectLineSeparator(this.editorWindow, this.currentState, this.initialState, null, this.progressContext, onLineSeparatorChosen, NoOpRunnable.NO_OP);
   }
}

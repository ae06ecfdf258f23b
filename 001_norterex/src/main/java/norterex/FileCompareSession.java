package norterex;

import java.io.IOException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The action for saving text modified in file comparison.
 *
 * @see SaveTarget
 * @see FileCompareSaveAllAction
 */
public final class FileCompareSession extends Action {

  /**
   * The file shown on the left side, if any.
   */
  final SaveTarget leftFile;

  /**
   * The file shown on the right side, if any.
   */
  final SaveTarget rightFile;

  /**
   * The document window.
   */
  private final TitleListener window;

  /**
   * The comparison model.
   */
  private final CompareModel comparison;

  /**
   * The parent shell.
   */
  private final ShellScope owner;

  /**
   * Tracks changes on the left text document.
   */
  private final SnapshotTracker leftState;

  /**
   * Tracks changes on the right text document.
   */
  private final SnapshotTracker rightState;

  /**
   * The left text document.
   */
  private LineSeparatorSupplier leftDocument;

  /**
   * The right text document.
   */
  private LineSeparatorSupplier rightDocument;

  /**
   * Whether a save operation is running.
   */
  private boolean saving;

  /**
   * Creates the save action.
   *
   * @param leftFile the left file
   * @param rightFile the right file
   * @param window the document window
   * @param comparison the comparison model
   * @param owner the parent shell
   */
  public FileCompareSession(@Nullable SaveTarget leftFile, @Nullable SaveTarget rightFile, @NotNull TitleListener window,
                            @NotNull CompareModel comparison, @NotNull ShellScope owner) {

    this.leftFile = leftFile;
    this.rightFile = rightFile;
    this.window = window;
    this.comparison = comparison;
    this.owner = owner;
    // One listener serves both sides, so a change on either side refreshes the action state.
    SnapshotObserver listener = this::refreshState;
    leftState = SnapshotTracker.track(comparison.getLeftSource(), listener);
    rightState = SnapshotTracker.track(comparison.getRightSource(), listener);

    // Sets the title once at creation; later updates come through update().
    refreshTitle();
  }

  @Override
  protected void execute() {
    saveChanged(false, NoOpRunnable.NO_OP);
  }

  @Override
  protected void update() {
    refreshTitle();
  }

  @Override
  protected boolean isEnabled() {
    // Disabled while a save is in progress, so saves cannot overlap.
    return super.isEnabled() && hasChanges() && (leftFile != null || rightFile != null) && !saving;
  }

  /**
   * Sets the documents used for line separators.
   *
   * @param leftDocument the left document
   * @param rightDocument the right document
   */
  public void setDocuments(@Nullable LineSeparatorSupplier leftDocument, @Nullable LineSeparatorSupplier rightDocument) {
    this.leftDocument = leftDocument;
    this.rightDocument = rightDocument;
  }

  /**
   * Checks whether text has changes.
   *
   * @return true when text has changes
   */
  public boolean hasChanges() {
    return leftState.isChanged() || rightState.isChanged();
  }

  /**
   * Returns whether a save operation is running.
   *
   * @return boolean
   */
  public boolean isSaving() {
    return saving;
  }

  /**
   * Sets whether saving.
   *
   * @param saving boolean
   */
  private void setSaving(boolean saving) {
    this.saving = saving;
    refreshState();
  }

  /**
   * Saves the changed sides.
   *
   * @param onSaved the callback to run when finished
   */
  public void saveAll(Runnable onSaved) {
    saveChanged(true, onSaved);
  }

  /**
   * Starts saving the changed sides.
   *
   * @param force boolean
   * @param onSaved the callback to run when finished
   */
  private void saveChanged(boolean force, Runnable onSaved) {
    boolean leftChanged = leftState.isChanged();
    boolean rightChanged = rightState.isChanged();
    // Requires at least one side to be changed, which isEnabled guarantees for perform().
    Assertions.assertTrue(leftChanged || rightChanged);

    FileCompareSaveAllAction action = new FileCompareSaveAllAction(leftChanged, rightChanged, force, owner);
    action.execute(new ApplyChangesTask(this, action, onSaved));
  }

  /**
   * Saves the left file, then the right file, and finally runs the callback.
   *
   * @param leftFile the left file
   * @param rightFile the right file
   * @param onSaved the callback to run when finished
   */
  final void saveFiles(@Nullable SaveTarget leftFile, @Nullable SaveTarget rightFile, Runnable onSaved) {
    // Saving is set only for the synchronous part; the finally block clears it before the dialog
    // callback runs.
    setSaving(true);
    try {
      if (leftFile != null) {
        LineSeparatorDialog.selectLineSeparator(leftDocument, leftFile.getContent(), null, "left", owner, (Consumer<LineSeparator>) (s) -> {
          leftDocument = new FixedLineSeparatorWriterSupplier(s);
          // The chosen separator is kept so a later save reuses it without asking again.
          saveFile(leftFile, comparison.getLeftLines(), s, leftState, rightFile, onSaved);
        }, NoOpRunnable.NO_OP);
        // Returns at once; the right side and onSaved run later from the dialog callback through
        // saveFile.
        return;
      }
      if (rightFile != null) {
        LineSeparatorDialog.selectLineSeparator(rightDocument, rightFile.getContent(), null, "right", owner, (Consumer<LineSeparator>) (s1) -> {
          rightDocument = new FixedLineSeparatorWriterSupplier(s1);
          saveFile(rightFile, comparison.getRightLines(), s1, rightState, null, onSaved);
        }, NoOpRunnable.NO_OP);
        return;
      }
    }
    finally {
      setSaving(false);
    }
    // Reached only when both targets are null, which happens at the end of the save chain.
    onSaved.run();
  }

  /**
   * Saves a file and continues with the next target on success.
   *
   * @param target the save target
   * @param lines the text lines
   * @param separator the line separator
   * @param state the text state
   * @param nextTarget the next save target
   * @param onSaved the callback to run when finished
   */
  private void saveFile(SaveTarget target, TextLinesSource lines, @NotNull LineSeparator separator, SnapshotTracker state,
                        @Nullable SaveTarget nextTarget, Runnable onSaved) {

    try {
      target.save(lines.getLines(), separator);
    }
    catch (IOException e) {
      MessageDialogs
          .showWarningLater("scFileCompareSaveFilesFailed", SaveStrings.getSaveTitle(),
              SaveStrings.getSaveErrorMessage(), SaveStrings.getErrorDetails(e), false, owner, new ComponentKind[0]);
      // After a failed write the chain stops: no snapshot is taken, later targets are not saved
      // and onSaved never runs.
      return;
    }
    // Snapshots only after a successful write, so this side no longer counts as changed.
    state.takeSnapshot();
    saveFiles(null, nextTarget, onSaved);
  }

  /**
   * Updates the window title from this action.
   */
  private void refreshTitle() {
    window.updateTitle(isEnabled());
  }

}

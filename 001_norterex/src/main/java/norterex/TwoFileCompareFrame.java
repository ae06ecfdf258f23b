/*
 * Compare window for two files that can be edited and saved through a FileCompareSession. The
 * session is created when the base class asks for the loader action, and it then governs closing:
 * a running save blocks close, and unsaved edits force a save first. Each comparison marks a side
 * read-only when its content has mixed line endings and it would otherwise be editable. When that
 * happens, a warning is posted asynchronously.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TwoFileCompareFrame extends AbstractCompareTab
{
  private final SaveTarget leftDocument;
  private final SaveTarget rightDocument;
  private FileCompareSession compareModel;
  private ShellScope monitor;

  public TwoFileCompareFrame(@NotNull FrameManager frameManager, @NotNull CompareSideInput left, @NotNull CompareSideInput right, ShellScope progressMonitor, @NotNull ComparePreferences compareOptions, @NotNull WorktreeActions commandContext, @NotNull ActionShortcutRegistry actionTracker, ChangeRegistry preferences, @NotNull DocumentFactory documentFactory, @NotNull UiState tabRegistry, @NotNull TextSearchSupport settings)
  {
    // For files shown as a.txt and b.txt the title reads "[a.txt] - [b.txt] - File Compare".
    super(left, right, "[" + left.getDisplayName() + "] - [" + right.getDisplayName() + "] - File Compare", "", documentFactory, compareOptions, commandContext, actionTracker, preferences, frameManager, tabRegistry, settings);
    this.monitor = progressMonitor;
    this.leftDocument = left.getComparator();
    this.rightDocument = right.getComparator();
    initialize();
  }

  @Override
  protected Action createLoaderAction()
  {
    // compareModel stays null until the base class calls this, so getCloseState and compareSources
    // depend on it having been called first.
    this.compareModel = new FileCompareSession(this.leftDocument, this.rightDocument, this, getDiffPanel(), getShellScope());
    return this.compareModel;
  }

  @Override
  @NotNull
  protected WindowCloseState getCloseState()
  {
    // A save in progress takes priority over unsaved changes in the close state.
    if (this.compareModel.isSaving()) {
      return WindowCloseState.RUNNING_COMMAND;
    }
    return this.compareModel.hasChanges() ? WindowCloseState.UNSAVED_CHANGES : WindowCloseState.OK;
  }

  @Override
  protected void runWhenReady(@NotNull Runnable runnable)
  {
    WindowCloseState closeState = getCloseState();
    if (closeState == WindowCloseState.OK) {
      runnable.run();
      return;
    }

    // In the RUNNING_COMMAND state the runnable is neither run nor queued; when there are unsaved
    // changes it is handed to saveAll.
    if (closeState == WindowCloseState.UNSAVED_CHANGES)
      this.compareModel.saveAll(runnable);
  }

  @Override
  protected boolean compareSources(@NotNull CompareSideInput left, @NotNull CompareSideInput right, DocumentFactory documentModel, @NotNull CompareFlags options)
  {
    // The progress monitor from the constructor is used for the first comparison only; it is then
    // cleared so that later comparisons use the window's shell scope.
    ComparisonBuilder result = ComparisonBuilder.create(left.getOptions(), right.getOptions(), ContentStreamSource.toVQOrNull(left.getContent()), ContentStreamSource.toVQOrNull(right.getContent()), documentModel, this.monitor != null ? this.monitor : getShellScope());
    this.monitor = null;
    FileComparisonDetails leftDetails = result.getLeft();
    FileComparisonDetails rightDetails = result.getRight();

    // files with mixed line endings are shown read-only
    boolean lineEndingConflict = (leftDetails.getContentStatus() == LineEndingType.MIXED) && (left.getComparator() != null);
    // A side counts here only if it has a save target, so read-only inputs with mixed endings
    // trigger no warning.
    boolean peerConflict = (rightDetails.getContentStatus() == LineEndingType.MIXED) && (right.getComparator() != null);
    SaveTarget leftPeer = lineEndingConflict ? null : left.getComparator();
    SaveTarget rightPeer = peerConflict ? null : right.getComparator();
    updateComparison(leftDetails, leftPeer != null, rightDetails, rightPeer != null, options);
    // A side gets no editable document if its file info is present or it has no usable save
    // target.
    this.compareModel.setDocuments((leftDetails.isFileInfoPresent()) || (leftPeer == null) ? null : leftPeer.getContent(), (rightDetails.isFileInfoPresent()) || (rightPeer == null) ? null : rightPeer.getContent());
    if ((lineEndingConflict) || (peerConflict)) {
      String context;
      String message;
      if ((lineEndingConflict) && (peerConflict)) {
        context = "Both";
        message = "The files are not editable because of mixed line-endings.";
      } else if (lineEndingConflict) {
        context = "Left";
        message = "The left file is not editable because of mixed line-endings.";
      } else {
        context = "Right";
        message = "The right file is not editable because of mixed line-endings.";
      }
      // The context word is appended to the dialog key, for example
      // "sgCompareTwoFilesFrameMixedLineEndingsLeft", so each case has its own key; the warning is
      // posted asynchronously and not shown during the comparison.
      DisplayManager.asyncExec(() -> MessageDialog2.warn("sgCompareTwoFilesFrameMixedLineEndings" + context, getDisplayText(), message, "To prevent overwriting intentional mixed line-endings, editing and saving is disabled.", false, getShellScope()).show(OptionHandler.NO_OP), this);
    }

    // The result is true if either side reports its file info as present.
    return (leftDetails.isFileInfoPresent()) || (rightDetails.isFileInfoPresent());
  }
}

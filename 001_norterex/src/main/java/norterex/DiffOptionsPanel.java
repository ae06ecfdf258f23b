/*
 * Builds an options panel with an optional Force Compare link and a summary label, and hooks it to
 * a CompareModel. A summary written before createControl is held in pendingText and shown once the
 * label exists.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides common panel for displaying diff options in the control.
 */
public final class DiffOptionsPanel {

  private final SummaryWriter ignoredOptions = new OptionsSummaryLabel(this);

  String pendingText;
  private LinkHandle forceCompareBox;
  private CaretStatusTracker optionsModel;
  LabelHandle textSink;

  public DiffOptionsPanel() {
    ignoredOptions.install();
  }

  public Control createControl(@Nullable final Listener forceCompare, @NotNull final Composite composite) {
    final DialogBuilder dialog = new DialogBuilder(composite);
    dialog.applyFont(DisplayManager.getDispatcher().getDefaultFont());

    if (forceCompare != null) {
      forceCompareBox = dialog.addLink("Force Compare", forceCompare);
    }
    optionsModel = new CaretStatusTracker(dialog);
    textSink = dialog.addLabel(pendingText);
    return dialog.finishComposite();
  }

  public void applyTo(final CompareModel model) {
    model.addCaretListener(optionsModel.getCaretListener());
    // Each model change rewrites the summary through the writer installed in the constructor.
    model.addChangeListener(ignoredOptions::update);
  }

  /**
   * Needs createControl to have run with a non-null listener, since forceCompareBox is set only
   * then.
   */
  public void setForceCompare(final boolean active) {
    forceCompareBox.setVisible(active);
  }
}

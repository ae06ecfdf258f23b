/*
 * Filter panel for the commit files that passes its pattern, regex flag and a may-block flag to a
 * listener. refresh clears the pattern and re-applies it inside an updating guard. That way the
 * change notices raised while clearing do not reach the listener a second time.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class CommitFilesPanel extends FilterPanelBase {

  @NotNull
  private final FilterListener listener;
  private boolean updating;

  public CommitFilesPanel(
    @NotNull FilterListener listener,
    @NotNull CommitGraphController selections,
    @NotNull PatternHistory history,
    @NotNull Composite parent
  ) {
    super(parent);
    this.listener = listener;

    this.attachControl(selections.getControl());
    this.getFilterState().setHistory(history);
  }

  @Override
  public void onFilterChanged() {
    if (!updating) {
      applyState(false);
    }
  }

  public void refresh(boolean canBlock) {
    final PatternSearchBase patternSearch = getFilterState();
    // The finally block resets the guard even if the listener throws, so later filter edits are
    // still reported.
    updating = true;
    try {
      patternSearch.setPattern(null, null, false);
      updateVisibility();
      applyState(canBlock);
    } finally {
      updating = false;
    }
  }

  private void applyState(boolean canBlock) {
    PatternSearchBase patternSearch = getFilterState();
    listener.filterChanged(patternSearch.getPattern(), patternSearch.isRegex(), canBlock);
  }
}

package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the hand cursor over a line that leads to further commits of a branch, and on a click with
 * the primary button shows 10 more commits of that branch.
 */
class JournalMouseListener implements Listener {
  final JournalPanel journal;
  final GraphView view;
  private final CursorRequest cursor;

  JournalMouseListener(JournalPanel journal, Control control, GraphView view) {
    this.journal = journal;
    this.view = view;
    // Bound to the given control; only activated over a branch line.
    this.cursor = CursorManager.cursorFor(SWT.CURSOR_HAND, control);
  }

  @Override
  public void handleEvent(Event event) {
    if (event.type == SWT.MouseMove) {
      // The hand cursor shows only while a branch line is under the pointer.
      this.cursor.setActive(findBranch(event) != null);
    } else if (event.type == SWT.MouseUp && event.button == 1) {
      // Looked up again at release, so the click acts on what lies under the pointer then.
      BranchRelation relation = findBranch(event);
      if (relation == null) {
        return;
      }

      // Only the limit of the clicked branch grows; all limits return to their defaults once the
      // upstream target changes.
      if (relation == BranchRelation.AHEAD) {
        // Each click adds 10 commits to that branch's limit, e.g. 30 becomes 40.
        this.journal.aheadLimit += 10;
      } else if (relation == BranchRelation.BEHIND || relation == BranchRelation.INCOMING) {
        this.journal.behindLimit += 10;
      } else if (relation == BranchRelation.AUXILIARY) {
        this.journal.auxiliaryLimit += 10;
      } else {
        this.journal.commonLimit += 10;
        // Only the common limit is also handed to the view directly.
        this.journal.view.setCommitLimit(this.journal.commonLimit);
      }
      // Reset after every limit change, whichever branch was clicked.
      this.journal.view.setRange(null);
    }
  }

  @Nullable
  private BranchRelation findBranch(Event event) {
    CacheKey key = this.view.getItemAt(event.x, event.y);
    if (key == null) {
      return null;
    }
    // The key's parts must be a GraphCommit and two Integers; they are passed on as they are.
    return this.journal.findBranchFor((GraphCommit)key.first, (Integer)key.second, (Integer)key.third);
  }
}

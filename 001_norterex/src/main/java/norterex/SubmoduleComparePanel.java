/*
 * Side-by-side view of two submodule snapshots, with a Compare button between the panes. update
 * feeds each pane its snapshot and builds a compare callback only when both sides hold different
 * commits; CompareAction runs that callback. Both panes share one commit-info writer and the
 * context's caches, executor and message scope. A paint listener draws the separator lines from
 * the panes' current bounds.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubmoduleComparePanel
{
  private final SubmodulePanel leftPane;
  private final SubmodulePanel rightPane;
  @NotNull
  private final CompareContext context;
  private final Composite container;
  private final Action compareAction;
  @Nullable
  Runnable pendingAction;

  public SubmoduleComparePanel(CompareContext context, DiffColorScheme colorScheme, Composite parent, CursorManager cursorManager)
  {
    this.context = context;
    this.container = new Composite(parent, 4194304);
    // A single writer is created and shared by both panes.
    CommitInfoWriter fileInfoWriter = new CommitInfoWriter(context.fileCache);
    this.leftPane = new SubmodulePanel(context.history, fileInfoWriter, context.executor, context.messages, this.container, context, cursorManager);
    this.rightPane = new SubmodulePanel(context.history, fileInfoWriter, context.executor, context.messages, this.container, context, cursorManager);
    this.compareAction = new CompareAction(this, "Compare");
    GridBuilder builder = GridBuilder.create(this.container);
    builder.newRow();
    // The two panes fill the spare width, and the button column in the middle keeps its preferred
    // width.
    builder.add(this.leftPane.getControl(), 0, builder.fillWidth());
    builder.nextColumn();
    builder.addAligned(ButtonFactory.create(this.compareAction, this.container), 0, builder.preferredWidth(), Alignment.CENTER, Alignment.FILL);
    builder.nextColumn();
    builder.add(this.rightPane.getControl(), 0, builder.fillWidth());

    // paint a one-pixel separator line beside each pane
    this.container.addListener(9, event -> {
      event.gc.setBackground(colorScheme.getControlColor(this.container));
      Rectangle leftBounds = this.leftPane.getControl().getBounds();
      // The left line is drawn just past the left pane's right edge (x plus width); the right line
      // is drawn one pixel before the right pane's x.
      event.gc.fillRectangle(leftBounds.x + leftBounds.width, 0, 1, leftBounds.height);

      Rectangle rightBounds = this.rightPane.getControl().getBounds();
      event.gc.fillRectangle(rightBounds.x - 1, 0, 1, rightBounds.height);
    });
  }

  public Control getControl()
  {
    return this.container;
  }

  public void update(@NotNull SnapshotPair snapshots)
  {
    Sha1Digest leftItem = extractItem(snapshots.first);
    Sha1Digest rightItem = extractItem(snapshots.second);
    // The callback exists only when both snapshots resolve to commit ids that differ. Equal ids,
    // or a side with no content, leave it null, which disables Compare.
    this.pendingAction = ((leftItem != null) && (rightItem != null) && (!Objects.equals(leftItem, rightItem))) ? () -> {
      // The event uses the second snapshot's file; requireNotNull is applied here inside the
      // callback, not when update runs.
      ChangedEvent event = new ChangedEvent(Assertions.requireNotNull(snapshots.second).getFile(), FsPath.ROOT);
      // The right commit is listed before the left one.
      CommitSelection4 selection = CommitSelection4.forCommits(List.of(rightItem, leftItem));
      context.repo.handle(event, selection, context.settings, new AlwaysAliveDispatcher(this.context.messages));
    } : null;
    // The button state is updated before the panes get their new snapshots.
    this.compareAction.setEnabled(this.pendingAction != null);
    this.leftPane.setSubmodule(snapshots.first);
    this.rightPane.setSubmodule(snapshots.second);
  }

  public void refresh()
  {
    this.leftPane.refresh();
    this.rightPane.refresh();
  }

  @Nullable
  private static Sha1Digest extractItem(FileSnapshot fileSnapshot)
  {
    // Returns null when the snapshot has no content; otherwise the content is cast to CommitData
    // and its id is returned.
    return NullableValue.map(fileSnapshot.getContent(), (commit) -> ((CommitData) commit).getId());
  }
}

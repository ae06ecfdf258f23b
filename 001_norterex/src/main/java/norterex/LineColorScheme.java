package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Colors the connections between the left and the right text of a two-way compare view; a
 * change is connected to its counterpart on the other side.
 */
final class LineColorScheme extends DiffStyle<LineChangeKind, PairedChange> {
  private final CompareModel model;
  private final DiffColorScheme colors;

  LineColorScheme(@NotNull CompareModel model, @NotNull DiffColorScheme colors) {
    // left-right is the id of this connection style.
    super("left-right");
    this.model = model;
    this.colors = colors;
  }

  /**
   * Only changes are connected, so an equal block here throws BugException.
   */
  @Override
  protected @NotNull Color getLeftColor(@NotNull LineChangeKind kind) {
    // Order matters when a kind reports several flags: modified wins over inserted, and inserted
    // over enabled.
    if (kind.isModified()) {
      return colors.getChangedBackground(false);
    }
    if (kind.isInserted()) {
      return colors.getAddedBackground(false);
    }
    if (kind.isEnabled()) {
      return colors.getRemovedBackground(false);
    }
    throw new BugException();
  }

  @Override
  protected @NotNull Color getRightColor(@NotNull LineChangeKind kind) {
    // Same order of checks as the left side, so both ends of a connection agree on the kind.
    if (kind.isModified()) {
      return colors.getFileNameBackground();
    }
    if (kind.isInserted()) {
      return colors.getLineNumberColor();
    }
    if (kind.isEnabled()) {
      return colors.getLineNumberBackground();
    }
    throw new BugException();
  }

  @Override
  protected @NotNull AbstractStripeTree getLeftEditor() {
    return model.leftPane;
  }

  @Override
  protected @NotNull AbstractStripeTree getRightEditor() {
    return model.rightPane;
  }

  @Override
  protected ConnectorPanel getBoundaryPolicy() {
    return model.splitPane.getContentView();
  }

  @Override
  protected @NotNull PairedChange toLeftView(@NotNull PairedChange change) {
    // Both directions map a change to its counterpart, so the mapping is the same either way.
    return change.getCounterpart();
  }

  @Override
  protected @NotNull PairedChange toRightView(@NotNull PairedChange change) {
    return change.getCounterpart();
  }
}

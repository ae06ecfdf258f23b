package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Form item of a JournalPanel: the journal graph is its content and the options menu stands beside
 * the title. The graph's table counts as focus for the panel.
 */
final class JournalFocusGroupPanel extends FocusGroupPanel {
  private final JournalPanel owner;

  JournalFocusGroupPanel(@NotNull final JournalPanel owner, @NotNull final String id, @NotNull final String label,
                         @NotNull final FocusGroup focusGroup) {
    super(id, label, focusGroup);
    this.owner = owner;
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull final Composite parent) {
    // The owner builds the view; this panel only places it.
    return this.owner.createView(parent);
  }

  @Override
  @Nullable
  protected Control createOptionsControl(@NotNull final Composite parent) {
    // Nullable: the owner may offer no options menu.
    return this.owner.createOptionsMenu(parent);
  }

  @Override
  protected Set getControls() {
    // Only the graph's table counts; other controls of the view give the panel no focus.
    return Collections.singleton(this.owner.getGraph().getTableControl());
  }
}

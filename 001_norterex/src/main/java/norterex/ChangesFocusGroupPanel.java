package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Form item of a DiffPanel: the diff views are its content and the status bar stands beside the
 * title. The text of each view counts as focus for the panel.
 */
final class ChangesFocusGroupPanel extends FocusGroupPanel {
  private final DiffPanel owner;

  ChangesFocusGroupPanel(@NotNull final DiffPanel owner, @NotNull final String id, @NotNull final String label,
                         @NotNull final FocusGroup focusGroup) {
    super(id, label, focusGroup);
    this.owner = owner;
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull final Composite parent) {
    // The diff views form the main control of this item.
    return this.owner.createView(parent);
  }

  @Override
  @Nullable
  protected Control createOptionsControl(@NotNull final Composite parent) {
    // The panel's content becomes the options control, placed beside the title.
    return this.owner.createContent(parent);
  }

  @Override
  protected Set getControls() {
    // Set.of rejects nulls and duplicates, so all three views must exist and hold distinct text
    // widgets when this is called.
    return Set.of(this.owner.unifiedView.getTextWidget(), this.owner.leftView.getTextWidget(),
        this.owner.rightView.getTextWidget());
  }
}

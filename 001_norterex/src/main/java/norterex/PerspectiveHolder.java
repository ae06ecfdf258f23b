/*
 * Keeps a DockManager's layout in a string setting. restoreLayout parses the saved text and
 * applies it, falling back to the subclass's defaultLayout, and saveLayout writes the current
 * layout back. Subclasses supply the default and may override applyLayout, and the command
 * factories bind actions to the same DockManager.
 */
package norterex;

import java.io.IOException;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public abstract class PerspectiveHolder {
  private static final Logger2 LOG = Log.getLogger("q.dock.perspective");

  private final DockManager container;
  private final StringSetting settings;

  @NotNull
  protected abstract LayoutNode defaultLayout();

  protected PerspectiveHolder(@NotNull Composite composite, @NotNull StringSetting setting) {
    settings = setting;
    container = new DockManager(composite);
  }

  public final void addListener(@NotNull FocusGroupPanel panel) {
    container.addDockControl(panel);
  }

  public final void restoreLayout() {
    LayoutNode layout = null;
    String str = settings.getValue();
    // A missing setting leaves layout null and goes straight to the completeness check.
    if (str != null) {
      try {
        layout = LayoutSerializer.parse(str);
        layout.validate();
      } catch (IOException e) {
        // A parse error is only logged; whether to use the layout is then decided by
        // isLayoutComplete.
        LOG.error("Could not parse layout '" + str + "'", e);
      }
    }
    // The default is used whenever the DockManager does not accept the layout as complete.
    if (!container.isLayoutComplete(layout)) layout = defaultLayout();
    applyLayout(layout);
  }

  protected void applyLayout(LayoutNode node) {
    container.setLayout(node);
  }

  public final Composite getComposite() {
    return container.getRootFolder();
  }

  public final void saveLayout() {
    // Sizes are refreshed before the layout is read and serialized.
    container.refreshSizes();
    settings.setValue(LayoutSerializer.toText(container.getLayout()));
  }

  public final Action createNamedCommand(@NotNull String title) {
    return new NamedLayoutAction(title, container);
  }

  public final Action createToggleCommand() {
    return new HideFocusedViewAction(container);
  }

  public final Action createResetCommand() {
    return new MaximizeToggle(container);
  }
}

/*
 * Keeps the log panel's dock layout as text in a StringSetting: each refresh serializes the
 * current layout back to it. restoreLayout reads that text and falls back to createDefaultLayout
 * when nothing is stored, parsing fails, or the dock manager reports the layout incomplete. The
 * default layout puts branches, graph and a bottom node with two choices (details plus output, and
 * files) in a content node, and places that node and a changes item under the root group.
 */
package norterex;

import java.io.IOException;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class LogPanelLayout extends DockPerspectives {

  private final StringSetting layoutStore;

  public LogPanelLayout(@NotNull StringSetting layoutStore, @NotNull Composite parent) {
    super(parent);
    this.layoutStore = layoutStore;
  }

  @Override
  public void refresh() {
    super.refresh();
    // The layout is saved on every refresh, so a reset done by LayoutSaveTask is stored at the
    // next one.
    layoutStore.setValue(LayoutSerializer.toText(dockManager.getLayout()));
  }

  public void restoreLayout() {
    String text = layoutStore.getValue();
    LayoutNode layout = null;
    if (text != null) {
      try {
        layout = LayoutSerializer.parse(text);
        // Only a successfully parsed layout gets "message" selected and is normalized; after an
        // IOException, layout stays null and the default is used.
        layout.selectItem("message");
        layout.normalize();
      } catch (IOException ex) {
        log.error("Could not parse layout '" + text + "'", ex);
      }
    }

    if (layout == null || !dockManager.isLayoutComplete(layout)) {
      layout = createDefaultLayout();
    }

    dockManager.setLayout(layout);
  }

  public Action createLayoutTask() {return new LayoutSaveTask(this);}

  final @NotNull LayoutNode createDefaultLayout() {
    LayoutNode content = new LayoutNode();
    content.addItem("branches", 1, 1, true);
    content.addItem("graph", 4, 4, true);

    ItemGroup detailsGroup = new ItemGroup();
    detailsGroup.addNamedItem("details", 2, 1, true);
    detailsGroup.addNamedItem("output", 1, 1, false);
    ItemGroup filesGroup = new ItemGroup();
    filesGroup.addNamedItem("files", 2, 2, true);

    LayoutNode bottom = new LayoutNode();
    bottom.addChoice(detailsGroup);
    bottom.addChoice(filesGroup);

    content.addGroup(bottom);

    LayoutNode root = LayoutSerializer.newGroup();
    root.addGroup(content);
    root.addItem("changes", 4, 4, true);
    return root;
  }
}

/*
 * State store for the link menu that lets the controller's commit sink claim a name first: when a
 * sink exists and its accepts returns true for the name, setValue stops there without passing the
 * value on. All other writes, every read and every menu-backed write go to the UrlLinkAction.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphStateBridge implements StateStore {
  final UrlLinkAction command;
  final CommitGraphController labelLayout;

  GraphStateBridge(CommitGraphController graph, UrlLinkAction command) {
    this.labelLayout = graph;
    this.command = command;
  }

  @Override
  public void setValue(@NotNull String name, @Nullable Object value) {
    if (this.labelLayout.commitSink != null) {
      boolean handled = this.labelLayout.commitSink.accepts(name);
      if (handled) {
        return;
      }
    }

    this.command.setValue(name, value);
  }

  @Override
  public @Nullable String getValue(@NotNull String name) {
    return this.command.getValue(name);
  }

  @Override
  public void setValueWithMenu(@NotNull String name,
                               @Nullable Object value,
                               @NotNull MenuBuilder repoPanelDispatcher,
                               @NotNull Control control) {
    this.command.setValueWithMenu(name, value, repoPanelDispatcher, control);
  }


}

/*
 * Handles link clicks in the navigation pane. The literal "reset-filter" clears the log's branch
 * selection, and any other string is opened in the browser.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NavigationPaneLinkAction extends UrlLinkAction {

  final NavigationPane model;

  NavigationPaneLinkAction(NavigationPane controller) {
    model = controller;
  }

  @Override
  public void setValue(@NotNull String str, @Nullable Object args) {
    if ("reset-filter".equals(str)) {
      model.log.setSelected((BranchSelectionState) null);
    }
    else {
      BrowserLauncher.open(str);
    }
  }
}

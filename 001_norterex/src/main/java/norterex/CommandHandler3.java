package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommandHandler3 extends UrlLinkAction {

  final NavigationPane model;

  CommandHandler3(NavigationPane controller) {
    model = controller;
  }

  @Override
  public void setValue(@NotNull String str, @Nullable Object args) {
    // The "reset-filter" link clears the branch filter. Every other link value is opened as a URL.
    if ("reset-filter".equals(str)) {
      model.log.setSelected((BranchSelectionState) null);
    }
    else {
      BrowserLauncher.open(str);
    }
  }
}

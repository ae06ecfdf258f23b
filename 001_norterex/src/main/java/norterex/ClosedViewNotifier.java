package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Before a view is hidden through its tab's close button, tells the user how to show it again and
 * asks for confirmation, unless the user chose not to be asked again.
 */
final class ClosedViewNotifier implements ViewClosedListener {

  private final OptionStore options;
  private final ShellScope scope;

  ClosedViewNotifier(@NotNull OptionStore options, @NotNull ShellScope scope) {
    this.options = options;
    this.scope = scope;
  }

  @Override
  public boolean confirmClose(@NotNull String title) {
    // The option key "dock.closeView.confirm" holds the user's choice not to be asked again; the
    // title is shown as given, inside quotes.
    return MessageDialogs.askUnlessDisabled("sgDockCloseView", "Close View", "Do you want to close the view '" + title + "'?",
                                            "You can show it again from the View menu.", UiStrings.closeLabel(), options,
                                            "dock.closeView.confirm", scope);
  }
}

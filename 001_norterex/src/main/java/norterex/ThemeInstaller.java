/*
 * Listens for SWT.Skin events on a display and passes each widget to the installed ThemeApplier;
 * events are ignored until a theme is set. setTheme may be called only once. It applies the
 * display settings and then reskins all open shells, so existing widgets receive Skin events too.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Applies the colors to all existing (and future) GUI components.
 */
public final class ThemeInstaller {
  private final Display display;
  private ThemeApplier theme;

  public ThemeInstaller(@NotNull Display display) {
    this.display = display;
    display.addListener(SWT.Skin, event -> {
      if (theme != null) {
        theme.applyToWidget(event.widget);
      }
    });
  }

  public void setTheme(@NotNull ThemeApplier theme) {
    Assertions.assertTrue(this.theme == null);
    this.theme = theme;
    theme.applyToDisplay(display);
    reskinShells();
  }

  private void reskinShells() {
    for (Shell shell : display.getShells()) {
      shell.reskin(SWT.ALL);
    }
  }
}

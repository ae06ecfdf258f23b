/*
 * Adapts a ShortcutsPreferencePage to PageContent: the page is built in the constructor from the
 * action-to-combination map, command lookup and assignment store, and createControl and reset
 * delegate to it. The page name is fixed and initialize ignores the mnemonic assigner.
 */
package norterex;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Preferences page content for the keyboard shortcuts.
 */
public final class KeyboardShortcutsPanel implements PageContent {

  private final ShortcutsPreferencePage page;

  public KeyboardShortcutsPanel(@NotNull final Map actionToCombos,
                                @NotNull final Lookup commands,
                                @NotNull final AssignmentStore assignmentStore,
                                @NotNull final ShellScope shellScope) {
    // Created once, so every createControl call builds controls for this same page.
    page = new ShortcutsPreferencePage(actionToCombos, commands, assignmentStore, shellScope);
  }

  @Override
  public String getPageName() {
    return "Keyboard Shortcuts";
  }

  @Override
  @NotNull
  public Control createControl(@NotNull final Composite parent) {
    return page.createControl(parent);
  }

  @Override
  public void initialize(@NotNull final MnemonicAssigner mnemonics) {
    // nothing to initialize
  }

  public void reset() {
    page.save();
  }
}

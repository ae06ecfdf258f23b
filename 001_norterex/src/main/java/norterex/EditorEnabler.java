package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Enables an editor together with the binding's sources: while they are on, or while they are off
 * when enabledWhenOn is false. With hide set, a disabled editor is hidden as well.
 */
final class EditorEnabler implements Enablable {
  private final Editor editor;
  private final boolean enabledWhenOn;
  private final boolean hide;

  EditorEnabler(@NotNull Editor editor, boolean enabledWhenOn, boolean hide) {
    this.editor = editor;
    this.enabledWhenOn = enabledWhenOn;
    this.hide = hide;
  }

  @Override
  public void apply(boolean enabled, List controls) {
    // With enabledWhenOn false, the state is inverted: the editor is enabled while the sources are
    // off.
    EnablementBinding.applyEnabledTo(editor, enabled == enabledWhenOn, hide, controls);
  }

  @Override
  public boolean isVisible() {
    // Visibility is the editor's own.
    return editor.isVisible2();
  }
}

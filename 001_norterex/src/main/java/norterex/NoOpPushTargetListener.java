/*
 * An inert push-target listener that ignores editor events, keeps no model state and resolves no
 * explicit target. It reports tracking as selected, so the dialog asks for tracking confirmation
 * when no ref editor is shown.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class NoOpPushTargetListener implements EditorListener, EditorChecker, PushTargetListener {
  @Override
  public void editorChanged(@NotNull Editor en) {
  }

  @Override
  public void checkEditor(@NotNull Editor en) {
  }

  @Override
  public void loadFromModel() {
  }

  @Override
  public void saveToModel(PushTargetModel model) {
  }

  @Override
  public RefSpec resolveTarget(@NotNull CommitRef3 ref) {
    // A null result makes the dialog fall back to the ref's tracked or configured push target.
    return null;
  }

  @Override
  public boolean isTrackingSelected() {
    return true;
  }
}

/*
 * Adapts an existing Action for a toolbar button. It shows the given tooltip or else the source's
 * text, and it copies the source's enabled state through a property listener. When executed, it
 * runs a callback first and the source action second.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ActionButtonModel extends Action {

  private final Action source;
  private final Runnable onAction;
  private final PropertyListener stateListener;

  public ActionButtonModel(Action source, Runnable onAction, @Nullable String tooltip) {
    this.source = source;
    this.onAction = onAction;
    setText(tooltip != null ? tooltip : source.getText());
    setEnabled(source.isEnabled());
    stateListener = name -> {
      if ("Enabled".equals(name)) {
        this.setEnabled(source.isEnabled());
      }
    };
    source.addPropertyListener(stateListener);
  }

  @Override
  protected void execute() {
    onAction.run();
    source.run();
  }

  /**
   * Stops the enabled-state mirroring. Until this is called, the source action keeps a reference
   * to this model through the listener.
   */
  public void detachListener() {
    source.removePropertyListener(stateListener);
  }
}

package norterex;

/**
 * Listener that gets notified when two trees are compared.
 */
public interface TreeDiffListener extends Defaults {

  /**
   * Called when something related to a comparison happened.
   *
   * @param event information related to the event. Also holds the status.
   */
  void onEvent(TreeDiffEvent event) throws GitException;
}

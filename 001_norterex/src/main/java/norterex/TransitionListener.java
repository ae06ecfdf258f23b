package norterex;

/**
 * Told when a card panel starts switching to another card and when the switch has finished; every
 * beginUpdate is followed by exactly one endUpdate.
 */
public interface TransitionListener
{
  void beginUpdate();

  /**
   * Called once for each beginUpdate, after the switch has finished.
   */
  void endUpdate();
}

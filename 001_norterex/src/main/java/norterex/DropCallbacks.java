package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Callbacks for drops that come from outside the control.
 */
public interface DropCallbacks
{
  /**
   * Tells if an external drag-and-drop insertion of the given items would be accepted by this control.
   */
  boolean acceptsDrop( @NotNull List items );

  /**
   * Performs an external drag-and-drop insertion of the given items into this control.
   */
  void performDrop( @NotNull List items );
}

/*
 * Declares two callbacks, one for an open event and one for a close.
 */
package norterex;

public interface PlacementObserver {

  void onOpen();

  void onClose();
}

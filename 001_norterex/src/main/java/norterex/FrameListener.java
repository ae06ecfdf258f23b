/*
 * Callback interface that FrameManager notifies when a frame is added or removed.
 */
package norterex;

public abstract interface FrameListener
{
  public abstract void onFrameOpened(FrameWindow frame);
  
  public abstract void onFrameClosed(FrameWindow frame);
}

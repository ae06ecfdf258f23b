/*
 * Holds a window's position, size, scale and mode, and writes them to a PrefsNode whenever a
 * setter runs. load builds an instance and fills it from the node. Each setter updates its fields
 * and then calls save, which rewrites every key inside one store.write call. Integer.MIN_VALUE
 * marks an unknown coordinate or size.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

public final class PersistedWindowPlacement extends WindowPlacement
{
  @NotNull
  public static PersistedWindowPlacement load(PrefsNode node)
  {
    PersistedWindowPlacement placement = new PersistedWindowPlacement(node);
    placement.readFrom(node);
    return placement;
  }

  private final PrefsNode store;

  /**
   * MIN_VALUE means not known; save drops both x and y when either one is unset.
   */
  private int x = Integer.MIN_VALUE;
  private int y = Integer.MIN_VALUE;
  private int width = Integer.MIN_VALUE;
  private int height = Integer.MIN_VALUE;

  /**
   * Read with a default of 1, and stored only when it is not 1.
   */
  private int scaling;
  private WindowMode state;

  PersistedWindowPlacement(@NotNull PrefsNode store)
  {
    this.store = store;
  }

  @NotNull
  @Override
  protected Point getLocation()
  {
    return new Point(x, y);
  }

  @NotNull
  @Override
  protected Point getSize()
  {
    return new Point(width, height);
  }

  @Override
  protected int getScale()
  {
    return scaling;
  }

  @Override
  public WindowMode getState()
  {
    return state;
  }

  @Override
  public void setState(WindowMode state)
  {
    this.state = state;
    save();
  }

  @Override
  protected void setLocation(int x, int y)
  {
    this.x = x;
    this.y = y;
    save();
  }

  @Override
  public void setBounds(int width, int height, int scaling)
  {
    this.width = width;
    this.height = height;
    this.scaling = scaling;

    save();
  }

  void readFrom(@NotNull PrefsNode node)
  {
    this.x = node.getInt("x", Integer.MIN_VALUE);
    this.y = node.getInt("y", Integer.MIN_VALUE);
    this.width = node.getInt("width", Integer.MIN_VALUE);
    this.height = node.getInt("height", Integer.MIN_VALUE);
    this.scaling = node.getInt("scaling", 1);
    int state = node.getInt("state", 0);
    // Stored codes are 1 for maximized and 2 for fullscreen; any other value, including a missing
    // key read as 0, becomes normal.
    this.state = state == 1 ? WindowMode.maximized : state == 2 ? WindowMode.fullscreen : WindowMode.normal;
  }

  void save()
  {
    store.write(() -> {
      // Position is kept only when both coordinates are known; for example, x=100 with y=MIN_VALUE
      // removes both keys.
      if (this.x != Integer.MIN_VALUE && this.y != Integer.MIN_VALUE)
      {
        store.putInt("x", this.x);
        store.putInt("y", this.y);
      }
      else
      {
        store.remove("x");
        store.remove("y");
      }

      // Width and height are written unconditionally, so MIN_VALUE can be stored and read back
      // unchanged.
      store.putInt("width", this.width);
      store.putInt("height", this.height);

      // Scaling 1 is the default, so its key is removed instead, and readFrom falls back to 1.
      if (this.scaling != 1)
      {
        store.putInt("scaling", this.scaling);
      }
      else
      {
        store.remove("scaling");
      }

      // A normal or null state removes the key, which readFrom maps back to normal.
      if (this.state == WindowMode.fullscreen || this.state == WindowMode.maximized)
      {
        store.putInt("state", this.state == WindowMode.fullscreen ? 2 : 1);
      }
      else
      {
        store.remove("state");
      }

      return this;
    });

  }
}

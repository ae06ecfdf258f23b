/*
 * FocusGroup calls setSelected as its registered group becomes active or inactive.
 */
package norterex;

public interface Selectable {

  public abstract void setSelected(boolean selected);
}

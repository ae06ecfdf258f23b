/*
 * Contract for objects that can report a text label.
 */
package norterex;

public interface Labeled
{
  public String getLabel();
}

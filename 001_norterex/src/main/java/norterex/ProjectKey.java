/*
 * Wraps a single string value, which getValue returns unchanged.
 */
package norterex;

public class ProjectKey {

  private final String myValue;


  public ProjectKey(String value) {
    myValue = value;
  }


  public String getValue() {
    return myValue;
  }

}

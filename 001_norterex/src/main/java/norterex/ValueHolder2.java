package norterex;

/**
 * Holds a single string as given; null is accepted and returned unchanged.
 */
public class ValueHolder2 {

  private final String myValue;


  public ValueHolder2(String value) {
    myValue = value;
  }


  public String getValue() {
    return myValue;
  }

}

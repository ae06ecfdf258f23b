/*
 * Receives the chosen option code; NO_OP ignores every option.
 */
package norterex;

public interface OptionHandler {

  OptionHandler NO_OP = option -> { };

  void handleOption( int option );

}

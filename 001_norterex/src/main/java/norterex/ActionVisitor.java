/*
 * Callback contract that is handed one action per visit call.
 */
package norterex;

public interface ActionVisitor {

  public void visit( Action action );

}

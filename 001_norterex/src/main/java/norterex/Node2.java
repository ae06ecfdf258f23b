/*
 * Empty marker interface extended by IndexTree; it declares no methods.
 */
package norterex;

public interface Node2 {
}

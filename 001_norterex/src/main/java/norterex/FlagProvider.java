/*
 * Supplies one boolean. When it is true, ShowChangesAction4 never picks HEAD vs Index on its own.
 */
package norterex;

public interface FlagProvider {
   boolean isEnabled2();
}

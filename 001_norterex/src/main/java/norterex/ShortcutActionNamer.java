/*
 * Marker interface that extends ActionNamer without adding any methods.
 */
package norterex;

public interface ShortcutActionNamer extends ActionNamer {

}

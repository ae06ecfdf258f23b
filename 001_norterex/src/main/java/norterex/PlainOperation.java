/*
 * Marker subtype of CommandHandler that adds no members of its own.
 */
package norterex;

public interface PlainOperation extends CommandHandler {
}

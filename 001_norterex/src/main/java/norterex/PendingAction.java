/*
 * Four constants with no fields or methods of their own.
 */
package norterex;

enum PendingAction {
    INSERT,
    REPLACE,
    RESTART,
    RESET
}

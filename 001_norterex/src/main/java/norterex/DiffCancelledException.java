/*
 * Checked exception that a CancellationChecker throws to stop the work; it carries no message or
 * state.
 */
package norterex;

public class DiffCancelledException extends Exception
{
}

package norterex;

/**
 * Thrown by a CancellationChecker to abort a long-running diff.
 */
public class CancelledException3 extends Exception
{
}

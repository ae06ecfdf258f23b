package norterex;

/** Executes a command through a {@link GitExecutable}.
 *
 * @see GitExecutable
 */
public interface CommandExecutor
{
    /**
     * No-op executor: it ignores the executable it is given.
     */
    CommandExecutor NONE = executable -> {};

    void executeCommand(GitExecutable gitExecutable) throws Cancellation;
}

/*
 * Signals that the repository head moved after a HistoryCommand was created.
 */
package norterex;

public final class OutdatedCommitsException extends GitException {
}

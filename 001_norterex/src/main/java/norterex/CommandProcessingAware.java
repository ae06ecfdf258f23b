/*
 * Lets a component report whether a command is currently in progress.
 */
package norterex;

public interface CommandProcessingAware {
	boolean isProcessingCommand();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the progress of the installation update through its steps, and problems to the user.
 */
public interface UpdateStatus {
	void updateStarted();

	void buildingStarted();

	void verifyingStarted();

	void activatingStarted();

	/**
	 * Ends the step begun by activatingStarted.
	 */
	void activationFinished();

	void cleanupStarted();

	/**
	 * Blocks until the user has fixed the problem and chosen to retry.
	 */
	void askRetry(@NotNull String summary, @NotNull String question);

	/**
	 * Unlike showError, a warning lets the update go on.
	 */
	void showWarning(@NotNull String summary, @NotNull String details);

	/**
	 * The update cannot continue.
	 */
	void showError(@NotNull String summary, @NotNull String details);
}

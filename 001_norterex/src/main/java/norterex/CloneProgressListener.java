package norterex;

/**
 * Command result that also accepts clone progress phases from CloneTask.
 */
public interface CloneProgressListener extends CommandResult {

	void onProgress(ProgressPhase progressPhase);
}

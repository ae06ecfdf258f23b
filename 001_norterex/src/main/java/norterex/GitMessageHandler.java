/*
 * Routes git output lines. Stdout lines go on unchanged after any "CONFLICT " line sets the
 * conflict flag. Stderr lines are first offered to the optional ProgressTracker; progress lines
 * are swallowed and their phase kept for getMatchedPhase. Other stderr lines go to the superclass,
 * then "fatal: " or "error: " lines are added to output without that prefix. Any remaining line is
 * appended as an error, minus a "warning: " prefix, only when echoUnmatched is set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Filters git output before it reaches the log.
 */
public class GitMessageHandler extends CommandResultCollector {

	private final ProgressTracker progressTracker;
	private final boolean echoUnmatched;
	@Nullable
	private ProgressPhase matchedPhase;
	private boolean conflicted;

	public GitMessageHandler(@NotNull OutputListener outputListener, @Nullable ProgressTracker progressTracker) {
		this(outputListener, progressTracker, false);
	}

	public GitMessageHandler(@NotNull OutputListener outputListener, @Nullable ProgressTracker progressTracker, boolean echoUnmatched) {
		super(outputListener);
		this.progressTracker = progressTracker;
		this.echoUnmatched = echoUnmatched;
	}

	@Override
	public void printOutput(@NotNull String line) {
		if (line.startsWith("CONFLICT ")) {
			conflicted = true;
		}
		super.printOutput(line);
	}

	@Override
	public void printError(@NotNull String line) {
		if (progressTracker != null) {
			// Overwritten on every stderr line, so a non-progress line resets the matched phase to
			// null.
			matchedPhase = progressTracker.matchPhase(line);
			if (matchedPhase != null) {
				// Progress line -> eat, don't append to log.
				return;
			}
		}

		String warningPrefix = "warning: ";
		// isWarningLine lets subclasses mark unprefixed lines as warnings; by default nothing is
		// added.
		if (!line.startsWith(warningPrefix) && isWarningLine(line)) {
			line = warningPrefix + line;
		}

		super.printError(line);

		// Short-circuit evaluation appends a line to output at most once, and fatal or error lines
		// never reach the echo step.
		if (consumePrefix(line, "fatal: ") || consumePrefix(line, "error: ")) {
			return;
		}

		if (line.startsWith(warningPrefix)) {
			line = line.substring(warningPrefix.length());
		}

		if (echoUnmatched) {
			appendError(line);
		}
	}

	@Nullable
	public final ProgressPhase getMatchedPhase() {
		return matchedPhase;
	}

	public final boolean hasConflict() {
		return conflicted;
	}

	protected boolean isWarningLine(String line) {
		return false;
	}

	private boolean consumePrefix(String line, String prefix) {
		if (!line.startsWith(prefix)) {
			return false;
		}
		appendOutput(line.substring(prefix.length()));
		return true;
	}
}

/*
 * Turns git progress lines into overall progress. Each line is stripped of a "remote: " prefix and
 * a clear-line escape, trimmed, then tried against the phase matchers in order, and the first
 * match takes it. The bar spans 100 units per phase, and phases found done before the match count
 * as full. lastPhase lets a blank line report the previous phase again.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Matches git progress lines against predefined phases for {@link ProgressSink}.
 */
public class ProgressTracker {
	private static final Logger2 LOG = Log.getLogger("git.parseProgress");

	private final ProgressSink progressBar;

	private final PhaseMatcher[] phases;

	private int accumulatedProgress;

	@Nullable
	private ProgressPhase lastPhase;

	/** Creates a tracker with flat phases named {@code name} followed by {@code subNames}. */
	public ProgressTracker(ProgressSink progressBar, String name, String... subNames) {
		// Phases built here have no sub-phases.
		this(progressBar, CollectionUtils.concat(
				Collections.singletonList(new ProgressPhase(name)),
				Arrays.stream(subNames).map(subName -> new ProgressPhase(subName)).toList()
		).toArray(size -> new ProgressPhase[size]));
	}

	protected ProgressTracker(ProgressSink progressBar, ProgressPhase[] phases) {
		this.progressBar = progressBar;
		this.phases = new PhaseMatcher[phases.length];
		for (int i = 0; i < phases.length; i++) {
			this.phases[i] = new PhaseMatcher(phases[i]);
		}
	}

	@Nullable
	public ProgressPhase matchPhase(String line) {
		String prefix = "remote: ";
		if (line.startsWith(prefix)) {
			line = line.substring(prefix.length());
		}
		// clear-line escape sequence at the end or at the start
		String clearLineEscape = "\u001b[K";
		if (line.endsWith(clearLineEscape)) {
			line = line.substring(0, line.length() - clearLineEscape.length());
		} else if (line.startsWith(clearLineEscape)) {
			line = line.substring(clearLineEscape.length());
		}
		String trimmed = line.trim();

		// a blank line keeps the last matched phase
		if (lastPhase != null && trimmed.isEmpty()) {
			return lastPhase;
		}

		// Filled anew on each call with done phases, and their sub-phases, that come before the
		// matching one.
		Set matchedPhases = new HashSet();
		ProgressPhase matchedPhase = null;
		for (PhaseMatcher phase : phases) {
			int prevPercent = phase.getPercent();
			if (phase.matchLine(trimmed)) {
				int newPercent = phase.getPercent();
				// The text changes on every match, but the bar moves only when the percent rises.
				if (newPercent > prevPercent) {
					if (SubProgress.DEBUG_PROGRESS) {
						LOG.info(prevPercent + " -> " + newPercent + ": " + trimmed);
					}
					accumulatedProgress += newPercent - prevPercent;
					// With 3 phases, phase 1 done and phase 2 rising from 40 to 60, this gives 100
					// + 60 = 160 of 300. accumulatedProgress grows by 20, the larger value is
					// sent, and the result is capped at 300.
					int progress = matchedPhases.size() * 100 + newPercent;
					int fullProgress = phases.length * 100;
					progress = Math.max(accumulatedProgress, progress);
					progressBar.setProgress(Math.min(progress, fullProgress), fullProgress);
				}

				progressBar.setText(trimmed);
				matchedPhase = phase.phase;
				break;
			} else if (phase.isDone()) {
				collectPhases(phase.phase, matchedPhases);
			}
		}

		// A line that matches nothing sets this to null, so a following blank line also returns
		// null.
		lastPhase = matchedPhase;
		return matchedPhase;
	}

	// Add phase and its subphases to matchedPhases
	private static void collectPhases(@NotNull ProgressPhase phase, @NotNull Set matchedPhases) {
		// The add check skips a phase already collected, which also ends any cycle among
		// sub-phases.
		if (!matchedPhases.add(phase)) {
			return;
		}
		for (ProgressPhase subPhase : phase.subPhases) {
			collectPhases(subPhase, matchedPhases);
		}
	}
}

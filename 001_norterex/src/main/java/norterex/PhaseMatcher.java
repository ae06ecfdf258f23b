/*
 * Follows one progress phase. matchLine accepts lines that begin with the phase name, marks the
 * phase done when a line ends in ", done.", and reads the digits right after the name, up to a
 * '%', as the percent. Values above 100 are capped at 100.
 */
package norterex;

final class PhaseMatcher {
	private static final Logger2 LOG = Log.getLogger("norterex.operation.progress");

	final ProgressPhase phase;

	private int percent;

	private boolean done;

	public PhaseMatcher(ProgressPhase phase) {
		this.phase = phase;
	}

	// "Resolving deltas: 95% (6960/7327)"

	/**
	 * @return {@code true} if line matched
	 */
	public boolean matchLine(String line) {
		if (!line.startsWith(phase.name)) {
			return false;
		}

		if (line.endsWith(", done.")) {
			done = true;
		}

		// Extract percent value
		String substring = line.substring(phase.name.length());
		String trimmed = StringUtils.trimToEmpty(substring);
		StringBuilder digitSeq = new StringBuilder(trimmed.length());
		boolean percentFound = false;
		// If the name is "Resolving deltas:", the rest "95% (6960/7327)" yields the digits "95"
		// and then '%', giving 95. Any non-digit before the '%' ends the scan with no percent.
		for (int i = 0; i < trimmed.length(); i++) {
			char ch = trimmed.charAt(i);
			if (ch == '%') {
				percentFound = true;
				break;
			}
			if (Character.isDigit(ch)) {
				digitSeq.append(ch);
			} else {
				break;
			}
		}
		// The line still counts as a match, but the old percent is kept.
		if (!percentFound) {
			return true;
		}
		// A bare "%" with no digits gives 0.
		int percentValue = digitSeq.length() > 0 ? Integer.parseInt(digitSeq.toString()) : 0;
		if (percentValue < 0) {
			throw new BugException("Could not parse line '" + line + "'");
		} else if (percentValue > 100) {
			LOG.warn("Progress '" + percentValue + "' reported.");
			percentValue = 100;
		}
		percent = percentValue;
		return true;
	}

	public boolean isDone() {
		return done;
	}

	public int getPercent() {
		return percent;
	}
}

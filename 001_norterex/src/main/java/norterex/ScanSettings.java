package norterex;

/**
 * Options of one working tree scan: whether file names are compared ignoring case, whether Git LFS
 * is in use, whether LFS states and locks are evaluated (only with LFS in use) and whether ignored
 * files are reported.
 */
public final class ScanSettings {
	/**
	 * Case-sensitive, without LFS and without ignored files, for models that have no working tree to
	 * scan.
	 */
	public static final ScanSettings DEFAULT = new ScanSettings(false, false, false, false, false);

	private final boolean ignoreCase;
	private final boolean lfsEnabled;
	private final boolean evaluateLfsState;
	private final boolean evaluateLfsLocks;
	private final boolean includeIgnored;

	/**
	 * The two LFS evaluation flags are stored as passed; their getters mask them with lfsEnabled,
	 * so passing true while LFS is off has no effect.
	 */
	public ScanSettings(boolean ignoreCase, boolean lfsEnabled, boolean evaluateLfsState, boolean evaluateLfsLocks, boolean includeIgnored) {
		this.ignoreCase = ignoreCase;
		this.lfsEnabled = lfsEnabled;
		this.evaluateLfsState = evaluateLfsState;
		this.evaluateLfsLocks = evaluateLfsLocks;
		this.includeIgnored = includeIgnored;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public boolean isLfsEnabled() {
		return lfsEnabled;
	}

	/**
	 * False whenever LFS is not in use.
	 */
	public boolean isEvaluateLfsState() {
		return lfsEnabled && evaluateLfsState;
	}

	/**
	 * False whenever LFS is not in use.
	 */
	public boolean isEvaluateLfsLocks() {
		return lfsEnabled && evaluateLfsLocks;
	}

	public boolean isIncludeIgnored() {
		return includeIgnored;
	}
}

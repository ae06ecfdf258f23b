/*
 * StopChecker that reports stopped once the clock passes a deadline fixed at construction, for
 * example 20 s giving now + 20000 ms.
 */
package norterex;

class ShellTimeoutCondition implements StopChecker {

	private final long deadlineMillis;

	ShellTimeoutCondition(ShellEnvParser shellEnvParser) {
		this.deadlineMillis = System.currentTimeMillis() + ShellEnvParser.TIMEOUT_SECONDS * 1000L;
	}

	@Override
	public boolean isStopped() {
		return System.currentTimeMillis() > deadlineMillis;
	}
}

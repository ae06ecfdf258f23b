package norterex;

/**
 * Both calls do nothing, so callers can skip thread checks.
 */
class InactiveMode implements ActivationMode {
	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}
}

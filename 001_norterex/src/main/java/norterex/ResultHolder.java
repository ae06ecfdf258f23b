package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Simple {@link ResultAcceptor} implementation holding the result.
 */
public class ResultHolder implements ResultAcceptor {

	private RepositoryModel pullRequest;
	private boolean environment;
	@Override
	public void accept(@NotNull RepositoryModel result, boolean environment) {
		// A later call overwrites the previous result.
		this.pullRequest = result;
		this.environment = environment;
	}
	
	/**
	 * Returns the result. This method fails if no result is present.
	 *
	 * @return result
	 */
	@NotNull
	public RepositoryModel getResult() {
		// Returns null until accept has been called.
		return pullRequest;
	}

}

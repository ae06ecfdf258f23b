package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Model, filtering scope and level of a guard.
 */
class GuardSpec {
	/**
	 * Returns a guard spec with level 0.
	 *
	 * @param model Current model
	 * @param scope Filtering scope
	 * @return Guard
	 */
	public static GuardSpec of(
			@NotNull final RepositoryModel model,
			@NotNull final AncestorScope scope) {

		// Level 0 is the default when no level is given.
		return GuardSpec.of(model, scope, 0);
	}

	/**
	 * @param model Current model
	 * @param scope Filtering scope
	 * @param level Level
	 * @return Guard
	 */
	public static GuardSpec of(
			@NotNull final RepositoryModel model,
			@NotNull final AncestorScope scope,
			final int level) {

		return new GuardSpec(model, scope, level);
	}

	/**
	 * Keeps the scope and level of the previous spec and replaces only the model, for example with
	 * a model produced by a refresh.
	 */
	public static GuardSpec withModel(@NotNull final RepositoryModel model, @NotNull final GuardSpec previous) {
		return new GuardSpec(model, previous.scope, previous.level);
	}

	final RepositoryModel model;
	final AncestorScope scope;
	final int level;

	private GuardSpec(
			@NotNull final RepositoryModel model,
			@NotNull final AncestorScope scope,
			final int level) {

		this.model = model;
		this.scope = scope;
		this.level = level;
	}
}

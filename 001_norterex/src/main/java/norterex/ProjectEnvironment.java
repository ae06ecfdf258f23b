package norterex;

/**
 * The environment a project context was created for; the context only hands it on. Its owner
 * refreshes the repositories it shows when asked.
 */
public interface ProjectEnvironment {
	/**
	 * Called through the project context, which does nothing else with the environment.
	 */
	void refresh();
}

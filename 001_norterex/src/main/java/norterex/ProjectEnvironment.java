package norterex;

/**
 * The environment a project context was created for; the context only hands it on.
 */
public interface ProjectEnvironment {
}

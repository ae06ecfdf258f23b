package norterex;

/**
 * Supplies the repository instance to its users.
 */
public interface RepositoryProvider2 {

    Repository5 getRepository();
}

/*
 * Repository view that combines the Ready and Capabilities contracts with an enabled check.
 */
package norterex;

public interface ExtendedRepository extends Ready, Capabilities {
	boolean isEnabled();
}

/*
 * Empty public class with no members or behavior.
 */
package norterex;

public class RepoControlsMarker {

}

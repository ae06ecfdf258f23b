/*
 * Marker interface that adds no members to NamedRef.
 */
package norterex;

public interface ExtendedRefListener extends NamedRef {

}

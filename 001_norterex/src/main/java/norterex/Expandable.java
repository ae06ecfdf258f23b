/*
 * Declares a single operation for objects that expand on an ExpandRequest.
 */
package norterex;

public interface Expandable {
    void expand(ExpandRequest request);
}

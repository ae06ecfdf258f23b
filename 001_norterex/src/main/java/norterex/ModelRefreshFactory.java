/*
 * Supplies a new ModelRefresh on each call.
 */
package norterex;

public interface ModelRefreshFactory {

    ModelRefresh createModelRefresh();

}

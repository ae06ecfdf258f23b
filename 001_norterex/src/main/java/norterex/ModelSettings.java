/*
 * Marker interface with no members; RepositoryModel keeps one as its options.
 */
package norterex;

public interface ModelSettings {
}

/*
 * Marker interface without members; GitConfig implements it.
 */
package norterex;

public interface ConfigSource {
}

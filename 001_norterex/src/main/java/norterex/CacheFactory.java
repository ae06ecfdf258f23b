/*
 * Builds a fresh repository log when a cached one cannot be reused.
 */
package norterex;

public interface CacheFactory {
    RepositoryLog createCache() throws GitException;
}

/*
 * Returns a Logger2 for the given category name.
 */
package norterex;

public interface LoggerFactory {
  Logger2 getLogger(String category);
}

/*
 * Contract for objects that report a title and a subtitle string.
 */
package norterex;

public interface Titled {
    String getTitle();

    String getSubtitle();
}

/*
 * Empty marker object stored as a map value to flag a repository as prepared.
 */
package norterex;

class ReviewPlaceholder {
    protected ReviewPlaceholder() {
    }
}

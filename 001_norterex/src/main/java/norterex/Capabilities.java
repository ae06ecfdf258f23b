/*
 * Declares three yes-or-no queries: whether fetch, pull and merge are supported.
 */
package norterex;

public interface Capabilities {
   boolean canFetch();

   boolean canPull();

   boolean canMerge();
}

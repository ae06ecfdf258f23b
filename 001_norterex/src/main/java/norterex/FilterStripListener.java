/*
 * Callbacks from the filter strip: Reveal and Reset call setFiltering, and attribute toggles call
 * reset.
 */
package norterex;

public interface FilterStripListener {
    void setFiltering(boolean viaReveal);

    void reset();
}

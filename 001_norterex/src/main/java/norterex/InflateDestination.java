/*
 * Target for inflated object data: it reports its byte size, passes its storage to an
 * InflatingWriter to be filled, and gives back held memory on release.
 */
package norterex;

interface InflateDestination {
    int size();

    void writeTo(InflatingWriter inflater);

    void release();
}

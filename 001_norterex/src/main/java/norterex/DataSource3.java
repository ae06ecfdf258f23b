package norterex;

/**
 * A sized destination for inflated object data; release frees any resources the destination holds.
 */
interface DataSource3 {
    int size();

    void writeTo(InflatingWriter inflater);

    void release();
}

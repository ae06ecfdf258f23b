package norterex;

/**
 * Four values handed back together, e.g. the author name, email, message and link dispatcher
 * shown in the header of an info panel. Callers cast the values to the types they put in.
 */
public final class HeaderData {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;

    /**
     * The values are not checked or typed, so a wrong cast fails only at the caller.
     */
    public HeaderData(Object a, Object b, Object c, Object d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}

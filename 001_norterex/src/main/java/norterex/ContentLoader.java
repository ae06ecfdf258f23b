package norterex;

/**
 * A callback providing access to the content of a file.
 **/
public interface ContentLoader {
    /**
     * Returns whatever the consumer returns; callers cast the result to the expected type.
     */
    Object read(StreamReadCallback consumer) throws GitException;
}

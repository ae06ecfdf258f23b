/*
 * Pushes a sequence of indexes to a consumer, which can cut the sequence short.
 */
package norterex;

public interface IndexIterable {
    void iterate(IndexConsumer consumer);
}

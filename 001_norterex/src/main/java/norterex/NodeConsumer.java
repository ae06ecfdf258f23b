package norterex;

public interface NodeConsumer {
  /**
   * Receives a node index together with an iterable over its parents.
   */
  void consume(int index, IndexIterable childrenIterable);
}

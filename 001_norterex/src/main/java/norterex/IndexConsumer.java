/*
 * Receives one index; returning false asks the caller to stop, as childrenOf does.
 */
package norterex;

public interface IndexConsumer {
  boolean consume(int index);
}

/*
 * A callback that receives commit nodes one at a time; MatchingVisitor passes each matching copy
 * here.
 */
package norterex;

public interface CommitConsumer {
  void consume(CommitNode node);
}

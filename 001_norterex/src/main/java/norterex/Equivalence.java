package norterex;

/**
 * Decides whether two objects stand for the same item, where equals would say otherwise or is too
 * strict.
 */
public interface Equivalence {

  /**
   * Same only when both are the same instance.
   */
  Equivalence IDENTITY = (first, second) -> first == second;

  /**
   * IDENTITY treats equal but distinct objects as different items.
   */
  boolean areEqual(Object first, Object second);
}

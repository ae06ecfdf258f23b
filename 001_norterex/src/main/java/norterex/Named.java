/*
 * Anything with a string name, plus a shared comparator that orders by it.
 */
package norterex;

public interface Named {
  NamedComparator COMPARATOR = new NamedComparator();

  String getName();
}

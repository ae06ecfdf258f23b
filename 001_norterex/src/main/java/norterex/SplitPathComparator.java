/*
 * Orders two paths, each given as separate parent and name bytes.
 */
package norterex;

public interface SplitPathComparator {
  public int compare(byte[] parent1, byte[] name1, byte[] parent2, byte[] name2);

}

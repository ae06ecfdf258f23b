/*
 * Table from a node's root index to a value. A slot is valid only while its stamp equals version,
 * so changing version makes every slot read as null without clearing the arrays.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class SlotCache {
  
  private int[] versions = new int[1024];
  private Object[] values = new Object[1024];
  int version;
  
  protected SlotCache() {
    
  }
  
  @Nullable
  public Object get(DisjointSetNode node) {
    int index = node.getRootIndex();
    if (index >= versions.length) return null;
    return versions[index]==version ? values[index] : null;
  }

  public void put(DisjointSetNode node, @Nullable Object value) {
    int index = node.getRootIndex();
    // Arrays double until the index fits: index 3000 grows them from 1024 to 2048 to 4096.
    while (index >= versions.length) {
      versions = Arrays.copyOf(versions, versions.length*2);
      values = Arrays.copyOf(values, values.length*2);
    }
    versions[index] = version;
    values[index] = value;
  }

}

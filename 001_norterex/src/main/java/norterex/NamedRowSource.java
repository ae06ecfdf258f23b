/*
 * A read-only source giving a row count and a name for each row index.
 */
package norterex;

public interface NamedRowSource {

  int getRowCount();

  String getRowName(int index);
}

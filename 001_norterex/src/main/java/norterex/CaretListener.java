/*
 * Callback interface that receives a caret's line, column and dot values.
 */
package norterex;

public interface CaretListener {
  void caretMoved(int line, int column, int dot);
}

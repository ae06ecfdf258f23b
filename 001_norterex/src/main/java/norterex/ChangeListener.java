/*
 * Argument-free callback; LockCounter calls onChanged when its lock state changes.
 */
package norterex;

public interface ChangeListener {
  void onChanged();
}

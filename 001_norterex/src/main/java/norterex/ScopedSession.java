/*
 * Closable progress sink whose close throws no checked exception.
 */
package norterex;

public interface ScopedSession extends AutoCloseable, ProgressSink
{
  @Override
  void close();
}

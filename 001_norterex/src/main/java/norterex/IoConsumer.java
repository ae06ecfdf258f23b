/*
 * One-argument consumer of a T whose accept may throw IOException.
 */
package norterex;

import java.io.IOException;

public interface IoConsumer<T> {
  void accept(T a) throws IOException;
}

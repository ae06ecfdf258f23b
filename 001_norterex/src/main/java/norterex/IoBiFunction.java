/*
 * Two-argument function over plain Objects whose apply may throw IOException.
 */
package norterex;

import java.io.IOException;

public interface IoBiFunction {
  Object apply(Object a, Object b) throws IOException;
}

/*
 * Supplies objects on demand; createObject may return null instead of an instance.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ObjectFactory {
  @Nullable
  Object createObject();
}

/*
 * Supplier that creates a new ValueSet on every call; get delegates to newSet and returns the set
 * typed as Object.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

class DefaultSetSupplier implements Supplier {
  @SuppressWarnings("rawtypes")
  @NotNull
  public TypedSet newSet() {
    return new ValueSet();
  }

  @Override
  public @NotNull Object get() {
    return newSet();
  }
}

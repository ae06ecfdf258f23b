/*
 * Supplier that returns a new TypedSetImpl on every call; get exposes it as Object.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

class TypedSetSupplier implements Supplier {
  @NotNull
  public TypedSet newSet() {
    return new TypedSetImpl();
  }

  @Override
  public @NotNull Object get() {
    return newSet();
  }
}

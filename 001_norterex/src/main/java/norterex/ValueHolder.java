/*
 * Wraps a single SHA-1 digest as a ValueMatcher; matches, loadCredentials, getValueOrThrow,
 * toString, hashCode and equals all work on that one value.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ValueHolder implements ValueMatcher
{
   private final Sha1Digest value;

   public ValueHolder(@NotNull Sha1Digest value) {
      this.value = value;
   }

   @Override
   public boolean matches(@NotNull Sha1Digest other) {
      return Objects.equals(other, this.value);
   }

   @Override
   @NotNull public Sha1Digest loadCredentials()
   {
      return this.value;
   }

   @Override
   public String toString()
   {
      return this.value.toString();
   }

   @Override
   public int hashCode()
   {
      return this.value.hashCode();
   }

   @Override
   public boolean equals(Object other)
   {
      // Comparing exact classes means a subclass instance never equals a ValueHolder holding the
      // same digest.
      if (other == null || other.getClass() != this.getClass())
      {
         return false;
      }
      return Objects.equals(this.value, ((ValueHolder) other).value);
   }

   @NotNull public Sha1Digest getValueOrThrow()
   {
      return this.value;
   }
}

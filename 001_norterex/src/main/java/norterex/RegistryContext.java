/*
 * RevisionInfo view of a registry that reports the registry's shared state and a sequence of zero.
 */
package norterex;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

class RegistryContext implements RevisionInfo {
   final ModelRegistry registry;

   RegistryContext(ModelRegistry registry) {
      this.registry = registry;
   }

   @Override
   @NotNull
   public RepositoryInfo getRepositoryInfo() {
      // Reads the field on each call, so a later setSharedState shows through without a new
      // context.
      RepositoryInfo result = this.registry.sharedState;
      return result;
   }

   @Override
   @NotNull
   public BigInteger getSequence() {
      BigInteger result = BigInteger.ZERO;
      return result;
   }
}

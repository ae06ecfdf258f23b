/*
 * Maps hosts to remembered certificate fingerprints; the shared DEFAULT instance keeps them in
 * memory only.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FingerprintStore {

  FingerprintStore DEFAULT = new MemoryFingerprintStore();

  @Nullable
  String getFingerprint(@NotNull String host);

  void setFingerprint(@NotNull String host, @NotNull String fingerprint);
}

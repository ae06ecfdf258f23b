/*
 * Keeps host-to-fingerprint entries in a ConcurrentHashMap so concurrent trust checks can read and
 * write them; setting a known host replaces its fingerprint, and unknown hosts yield null.
 */
package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MemoryFingerprintStore implements FingerprintStore {

  private final Map<String, String> fingerprints = new ConcurrentHashMap<>();

  @Nullable
  @Override
  public String getFingerprint(@NotNull String host) {
    return this.fingerprints.get(host);
  }

  @Override
  public void setFingerprint(@NotNull String host, @NotNull String fingerprint) {
    this.fingerprints.put(host, fingerprint);
  }
}

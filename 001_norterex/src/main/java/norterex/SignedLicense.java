/*
 * Pairs parsed license data with its signature bytes. The private constructor, reached only
 * through create, asserts a non-null license name and a non-empty signature. getSignature returns
 * a fresh copy on each call, so callers cannot change the stored array.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class SignedLicense {
  private final LicenseInfo2 info;
  private final byte[] signature;

  static SignedLicense create(@NotNull LicenseInfo2 info, @NotNull byte[] signature) {
    return new SignedLicense(info, signature);
  }

  private SignedLicense(@NotNull LicenseInfo2 _info, @NotNull byte[] _signature) {
    Assertions.requireNotNull(_info.getName());
    Assertions.assertTrue(_signature.length > 0);

    this.info = _info;
    this.signature = _signature;
  }

  public LicenseInfo2 getInfo() {
    return this.info;
  }

  public byte[] getSignature() {
    return Arrays.copyOf(this.signature, this.signature.length);
  }
}

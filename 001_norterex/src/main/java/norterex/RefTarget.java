/*
 * Pairs a repository with an optional target ref as a value usable in hash-based collections.
 * Equality and hashing compare the repository by its root path rather than by object identity,
 * plus the target. So two RepositoryInfo objects with the same root path and equal targets make
 * equal keys.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefTarget {
  private final RepositoryInfo ref;
  private final CommitRef3 target;

  public static RefTarget of(@NotNull RepositoryInfo ref, @Nullable CommitRef3 target) {
    if (ref == null) {
      failNotNull(0);
    }

    // The constructor itself accepts a null repository, but this factory rejects it, and it is the
    // only place the constructor is called.
    return new RefTarget(ref, target);
  }

  private RefTarget(RepositoryInfo ref, @Nullable CommitRef3 target) {
    this.ref = ref;
    this.target = target;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.ref == null ? null : this.ref.getRootPath(), this.target);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof RefTarget) {
      RefTarget other = (RefTarget) obj;
      // Null repositories on both sides compare equal here; a null on only one side never does.
      if (this.ref != null) {
        if (other.ref == null) {
          return false;
        }

        if (!Objects.equals(this.ref.getRootPath(), other.ref.getRootPath())) {
          return false;
        }
      } else if (other.ref != null) {
        return false;
      }

      return Objects.equals(this.target, other.target);
    } else {
      return false;
    }
  }

  @NotNull
  public RepositoryInfo getRef() {
    RepositoryInfo ref = this.ref;
    // Throws IllegalStateException instead of returning null.
    if (ref == null) {
      failNotNull(1);
    }

    return ref;
  }

  /**
   * Index 1 reports a null return with IllegalStateException; any other index throws
   * IllegalArgumentException naming argument 0.
   */
  private static void failNotNull(int i) {
    RuntimeException exception;

    switch (i) {
      case 1:
        String message = String.format("@NotNull method must not return null");
        exception = new IllegalStateException(message);
        break;

      default:
        Object[] args;
        switch (i) {
          case 1:
            args = new Object[0];
            break;

          default:
            args = new Object[1];
        }

        switch (i) {
          case 1:
            break;

          default:
            args[0] = "0";
        }

        String formatted = String.format("Argument %s for @NotNull parameter must not be null", args);
        exception = new IllegalArgumentException(formatted);

    }

    throw exception;
  }
}

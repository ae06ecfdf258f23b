/*
 * Pairs a remote with the set of refs tracked from it, for display in a remote chooser. The text,
 * key and label all derive from the remote's name, and the label adds the fetch URL when there is
 * one.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RemoteRefs implements Textual {

  private final @NotNull Remote remote;
  private final @NotNull Set/*CommitRef3*/ refs;

  public RemoteRefs(@NotNull Remote remote, @NotNull Set/*CommitRef3*/ refs) {
    this.remote = remote;
    this.refs = refs;
  }

  @Override
  public String toString() {
    return "[urlEntry=" + remote + "]";
  }

  @Override
  @NotNull
  public String toText() {
    return Assertions.requireNotNull(remote).getRemoteName();
  }

  public RefName getKey() {
    return new RefName(remote.getRemoteName());
  }

  /**
   * A remote named origin with a fetch URL gives origin (url), and without one just origin.
   */
  public String getLabel() {
    final String remoteName = getUrl();
    final ResourceUri uri = remote.getFetchUrl();
    if (uri == null) {
      return remoteName;
    } else {
      return remoteName + " (" + uri.toEncodedString(false) + ")";
    }
  }

  @NotNull
  public Remote getRemote() {
    return remote;
  }

  @NotNull
  public Set getRefs() {
    // Read-only view, so later changes to the set passed to the constructor still show through.
    return Collections.unmodifiableSet(refs);
  }

  @NotNull
  public String getUrl() {
    return remote.getRemoteName();
  }
}

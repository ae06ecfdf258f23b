/*
 * Read-only view of one reported check: its name, state, the commit it reported on, its date and
 * its context.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StatusCheck {
  @NotNull String getName();

  @NotNull String getDescription();

  @NotNull CommitRef3 getBranchRef();

  @Nullable Sha1Digest getRef();

  @NotNull CheckState getState();

  @Nullable Date getDate();

  @NotNull String getContext();
}

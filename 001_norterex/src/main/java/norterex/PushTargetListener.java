/*
 * The contract between the push dialog and its target section: moving state to and from the model,
 * reporting the tracking choice and giving an optional explicit target per source ref.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface PushTargetListener {
  void loadFromModel();

  void saveToModel(PushTargetModel model);

  boolean isTrackingSelected();

  @Nullable
  RefSpec resolveTarget(@NotNull CommitRef3 ref);
}

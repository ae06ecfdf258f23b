/*
 * Boolean setting, off by default and applied without a restart, that makes finishing a git-flow
 * release tag the last release commit instead of the merge commit on master.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class GitFlowTagOption
   extends com.miratra.core.prop.@QPropDescB(
      key = "gitflow.tagLastReleaseCommitInsteadOfMaster",
      def = false,
      needsRestart = false,
      desc = "Set the option to `true` to make NorteRex tag the last release commit instead of the subsequent merge commit on master when finishing a Git-Flow release."
   ) BooleanProperty {
   GitFlowTagOption() {
   }
}

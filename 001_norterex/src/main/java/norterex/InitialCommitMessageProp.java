/*
 * String setting commit.initialCommit.message, default "initial commit";
 * CommitSupport.createInitialCommit uses its non-null value as the first commit's message.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class InitialCommitMessageProp extends @QPropDescS(
   key = "commit.initialCommit.message",
   def = "initial commit",
   needsRestart = false,
   desc = "This message (if not empty) is used to create an initial commit in a previously empty repository."
) StringProperty {
}

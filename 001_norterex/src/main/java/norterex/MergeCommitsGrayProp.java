/*
 * Boolean setting log.graph.draw.mergeCommitsGray, defaulting to false and also readable under an
 * alternate key. MergeCommitGrayStyle reads it once to decide whether to grey merge commits.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class MergeCommitsGrayProp
extends @QPropDescB(key="log.graph.draw.mergeCommitsGray", alternates={"log.graph.showMergeCommitsGray"}, desc="Set to `false` to use the same text color for merge commits as for non-merge commits.", def=false) BooleanProperty {
    MergeCommitsGrayProp() {
    }
}

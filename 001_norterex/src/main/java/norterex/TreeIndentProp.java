/*
 * Boolean option, off by default and applied without a restart, that RefTree.buildTree reads to
 * choose between indenting leaves by tree depth and aligning them all in one column.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class TreeIndentProp extends @QPropDescB(key="standard.allBranchesAndTags.treeLikeIndent", def=false, needsRestart=false, desc="If this option is set to `true` the refs are indented tree-like. Otherwise the refs are left-aligned.") BooleanProperty {
}

/*
 * Switch, on by default, that chooseAnchorMode consults when moving between working tree/index and
 * index/HEAD comparisons of the same file; it decides whether the position is kept. It is also
 * read under an older key.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class PreservePositionProperty extends com.miratra.core.prop.@QPropDescB(
	key = "changes.preservePositionWhenSwitchingBetweenWtIndexHead",
	def = true,
	needsRestart = false,
	alternates = {"changesView.preservePositionWhenSwitchingBetweenWtIndexHead"},
	desc = "By default, when switching between WT-Index and Index-HEAD comparison for the same file, NorteRex will preserve " +
		"the view. Set to `false` to reset to the first change in this case."
) BooleanProperty {
}

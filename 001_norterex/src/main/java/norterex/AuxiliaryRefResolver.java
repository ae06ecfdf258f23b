/*
 * Maps a nullable base ref and git-flow config to a nullable ref.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface AuxiliaryRefResolver {

	@Nullable
	public CommitRef3 getAuxiliaryRef(@Nullable CommitRef3 baseId, @Nullable GitFlowConfig config);

}

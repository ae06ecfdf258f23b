/*
 * Boolean preference, true by default, read by RepositoryOpenDialog. When true, a single
 * containing repository above the chosen directory is opened; when false, only an exact match is.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class SearchUpwardsOption extends @QPropDescB(
    key="addOrCreateRepository.searchRepositoryRootUpwards",
    def=true,
    desc="By default, NorteRex will search for a containing repository when "
        + "using Add or Create for a sub-directory of such a repository. "
        + "Set this option to `false` to skip searching upwards.",
    needsRestart=false,
    experimental=true) BooleanProperty {
}

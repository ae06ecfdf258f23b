/*
 * Boolean setting, default false. When true, a new repository named after its directory gets a
 * number suffix so its name does not collide with an existing repository's name.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class RepositoryMakeNameUniqueProp
		extends @QPropDescB(
      key = "repository.makeNameUnique",
      def = false,
      needsRestart = false,
      desc = "When creating a new or adding a yet unknown repository to NorteRex, e.g. by dropping a directory onto the *Repositories* view, NorteRex will use the directory name as name for the repository. This could lead to equally named repositories. When setting this option to `true`, NorteRex will append number suffixes to ensure that the new repository names don't collide with already existing ones."
)BooleanProperty
{
}

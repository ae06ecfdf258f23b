/*
 * Placeholder model entry holding only an id; its text form is the id followed by (uninitialized).
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class UninitializedEntry extends AbstractModel {
	public UninitializedEntry(@NotNull ModelId uid) {
		super(uid);
	}
	
	//---------------
	//--Java Object
	//---------------
	@Override
	public String toString() {
		return getId()+"(uninitialized)";
	}
}

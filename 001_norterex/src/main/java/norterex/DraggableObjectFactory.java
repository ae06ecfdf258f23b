/*
 * Contract that turns a drag source and drag flags into a non-null list of objects to drag.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DraggableObjectFactory
{
	@NotNull
	List<Object> createDraggableObjects(@NotNull Object dragSource, int dragFlags);
}

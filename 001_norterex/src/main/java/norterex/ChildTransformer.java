/*
 * Turns an optional item source into another one, and may fail with PageLimitException.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

interface ChildTransformer {

	ItemSource transform(@Nullable ItemSource filter) throws PageLimitException;

}

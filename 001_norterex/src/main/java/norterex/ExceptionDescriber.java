/*
 * Contract for turning a throwable into a short text, or null when it has none. DEFAULT is the
 * stock implementation.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ExceptionDescriber {
	@Nullable String describe(Throwable t);

	ExceptionDescriber DEFAULT=new DefaultExceptionDescriber();
}

/*
 * Callbacks that receive a TextChangeEvent before and after a document edit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextDocumentListener
{
	void beforeTextChange(@NotNull TextChangeEvent event);

	void afterTextChange(@NotNull TextChangeEvent event);
}

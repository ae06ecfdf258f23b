/*
 * Renders commit information into a styled text sink in two steps: prepare with a date format,
 * then render.
 */
package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

public interface CommitRenderer {
    boolean isStageSelected();
    
    boolean prepare(@NotNull final StyledTextSink p0, @NotNull final DateFormat p1);
    
    void render(@NotNull final StyledTextSink p0);
}

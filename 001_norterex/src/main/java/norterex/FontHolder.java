/*
 * Owns the one font it has created for a display, and replaces it each time setDocument is given a
 * new provider.
 */
package norterex;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FontHolder implements TextPane
{
    private final Display display;
    @Nullable private Font font;

    protected abstract void onFontChanged(@NotNull Font font);

    protected FontHolder(Display display)
    {
        this.display = display;
    }

    @Override
    public final void setDocument(@NotNull FontProvider provider)
    {
        // The old font is disposed only after onFontChanged has received the new one, so a
        // subclass can move its widgets over before the old font is released.
        final Font hold = this.font;
        this.font = provider.createFont(this.display);

        onFontChanged(this.font);

        if (hold != null)
            hold.dispose();
    }

    protected void disposeFont()
    {
        // Clearing the field after disposing stops a second call, or a later setDocument, from
        // disposing the same font again.
        if (this.font != null) {
            this.font.dispose();
            this.font = null;
        }
    }
}

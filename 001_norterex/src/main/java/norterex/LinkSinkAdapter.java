/*
 * Forwards link segments to a ValueSink: plain text goes to setValue with the color context when
 * one is given, otherwise to getLogger, and each link goes to setPair with its text and target.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LinkSinkAdapter implements LinkSink {
    private final ValueSink delegate;
    /**
     * When null, every plain-text part takes the getLogger path.
     */
    @Nullable
    private final ColorValue context;

    public LinkSinkAdapter(ValueSink delegate, @Nullable ColorValue context) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public void appendText(@NotNull String text) {
        if (this.context != null) {
            this.delegate.setValue(text, this.context);
        } else {
            this.delegate.getLogger(text);
        }

    }

    @Override
    public void appendLink(@NotNull String text, @NotNull String target) {
        this.delegate.setPair(text, target);
    }
}

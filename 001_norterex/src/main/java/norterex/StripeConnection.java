package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public final class StripeConnection {
    public StripeConnection(@NotNull Color leftColor, @NotNull Color rightColor, @NotNull StripeRange leftEnd, @NotNull StripeRange rightEnd) {
        this.leftColor = leftColor;
        this.rightColor = rightColor;
        this.leftEnd = leftEnd;
        this.rightEnd = rightEnd;
    }

    /**
     * Both colors are chosen by the painter from the right-hand line's content, even for the left
     * color.
     */
    public final Color leftColor;
    public final Color rightColor;
    /**
     * All four fields are final and set once. The two ends give the ranges the stripe joins on the
     * left and right side.
     */
    public final StripeRange leftEnd;
    public final StripeRange rightEnd;
}

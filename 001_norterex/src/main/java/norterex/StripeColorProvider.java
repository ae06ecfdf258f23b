/*
 * Gives StripeBar each item's row range and colors; an item with a null fill or line color gets no
 * stripe.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A color provider for {@link StripeBar}.
 */
public interface StripeColorProvider {
    int getStartIndex(Object item);

    int getEndIndex(Object item);

    @Nullable
    Color getFillColor(@NotNull Object item);

    @Nullable
    Color getLineColor(@NotNull Object item);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands back the row styler that currently colors a panel's rows; asked again on every call, so a
 * panel can swap its styler without registering a new provider.
 */
public interface RendererProvider {
    /**
     * Never null, so callers use the styler without a check.
     */
    @NotNull
    RowStyler getRowStyler();
}

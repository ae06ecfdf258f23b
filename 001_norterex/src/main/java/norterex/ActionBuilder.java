/*
 * Fluent helper for giving an action its icon, tooltip and text. Each public setter passes a fixed
 * combination of its arguments to the abstract apply hook and returns this builder, so calls can
 * be chained.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ActionBuilder {

  /**
   * Implementations receive null for any part a setter leaves out; every setter supplies a text.
   */
  protected abstract void apply( @Nullable Image rawIcon, @Nullable String rawTooltip, @NotNull String text );

  protected ActionBuilder() {
  }

  @NotNull
  public final ActionBuilder withIcon( @NotNull Image icon, @NotNull String text ) {
    apply( icon, null, text );
    return this;
  }

  @NotNull
  public final ActionBuilder setIconAndText( @NotNull Image icon, @NotNull String tooltip, @NotNull String text ) {
    apply( icon, tooltip, text );
    return this;
  }

  /**
   * For an icon-only button: the tooltip also serves as the text.
   */
  @NotNull
  public final ActionBuilder setIconAndTooltip( @NotNull Image icon, @NotNull String tooltip ) {
    apply( icon, tooltip, tooltip );
    return this;
  }

  @NotNull
  public final ActionBuilder withText( @NotNull String tooltip, @NotNull String text ) {
    apply( null, tooltip, text );
    return this;
  }

}

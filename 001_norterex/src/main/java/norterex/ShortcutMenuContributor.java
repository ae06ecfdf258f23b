/*
 * Fills a menu by passing a TreeNavigator, built over the menu builder and the action registry, to
 * the populator callback.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class ShortcutMenuContributor implements MenuFiller {

  private final ActionRegistry source;
  private final Consumer populator;

  public ShortcutMenuContributor( @NotNull ActionRegistry source, @NotNull Consumer populator ) {
    this.source = source;
    this.populator = populator;
  }

  @Override
  public void fillMenu( @NotNull MenuBuilder builder ) {
    TreeNavigator navigator = new TreeNavigator( builder, source );
    populator.accept( navigator );
    // getMenu is called only when the populator added entries.
    if( !builder.isEmpty() ) {
      builder.getMenu();
    }
  }

}

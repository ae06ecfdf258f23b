package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a hosting provider offers to the repository browser of one account: the menu that filters
 * the listed repositories.
 */
interface HostingProviderResultSource {
  @NotNull
  MenuFiller getMenuFiller();
}

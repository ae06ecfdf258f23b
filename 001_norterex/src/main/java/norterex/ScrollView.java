/*
 * Scrollable view with a readable and settable scroll position, layout sizing parameters and a
 * visibility query.
 */
package norterex;

public interface ScrollView {
  int getScrollPosition();

  void setScrollPosition(int value);

  void setLayout(boolean fill, int padding, int wmin, int hmin, int wmax);

  boolean isVisible();
}

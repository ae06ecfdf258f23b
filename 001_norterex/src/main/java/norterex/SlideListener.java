/*
 * Callbacks around a slide, each given the side; the end callback also fires when the first
 * control is disposed.
 */
package norterex;

public interface SlideListener {
    void onSlideStart(Side side);

    void onSlideEnd(Side side);
}

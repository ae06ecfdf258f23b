/*
 * Callback for a connector button click, carrying both end values and a flag.
 */
package norterex;

public interface ButtonClickListener {
    void buttonClicked(Object sourceItem, Object destItem, boolean left);
}

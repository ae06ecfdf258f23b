package norterex;

/**
 * A listener interface for the {@link StripeBar}.
 */
public interface ChangeStripeListener {
    /**
     * Receives the item nearest to the click; it is never null.
     */
    void changeStripeClicked(Object item);
}

package norterex;

/**
 * Base class for {@link OptionHandler}s to ease implementation.
 */
public abstract class OptionHandler2 implements OptionHandler
{
    /**
     * Called when the dialog's button returned 2.
     */
    protected abstract void resetCache();

    /**
     * Handles the reaction of a button selected by the user.
     *
     * @param response return code of the button
     */
    @Override
    public void handleOption(final int response)
    {
        // Only 2 counts as affirmative; -1 from cancel and every other code fall through to
        // getValueSynchronized.
        if(response==2){
            resetCache();
            return;
        }

        getValueSynchronized();
    }

    /**
     * Called for any other return code. Does nothing by default.
     */
    protected void getValueSynchronized()
    {
    }
}

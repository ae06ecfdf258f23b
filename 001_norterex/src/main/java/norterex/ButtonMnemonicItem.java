/*
 * Wraps an SWT Button as a mnemonic item: the item's text is read from and written back to the
 * button's label, and a null on either side becomes an exception instead of being passed on.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

class ButtonMnemonicItem extends MnemonicItem {
    final Button button;

    ButtonMnemonicItem(Button button) {
        this.button = button;
    }

    @Override
    @NotNull
    protected String getText() {
        // A null label from the button raises IllegalStateException, since tokenizing reads this
        // text.
        String result = this.button.getText();
        if (result == null) {
            reportNullViolation(0);
        }

        return result;
    }

    @Override
    protected void setText(@NotNull String text) {
        if (text == null) {
            reportNullViolation(1);
        }

        this.button.setText(text);
    }

    /**
     * n selects the report: 1 gives IllegalArgumentException naming argument 0, the setText
     * parameter; any other value gives IllegalStateException for a null return.
     */
    private static void reportNullViolation(int n) {
        String fmt;
        switch (n) {
            case 1:
                fmt = "Argument %s for @NotNull parameter must not be null";
                break;
            default:
                fmt = "@NotNull method must not return null";
        }

        Object[] args = new Object[0];
        switch (n) {
            case 1:
                args = new Object[]{"0"};
        }

        String msg = String.format(fmt, args);
        RuntimeException ex;
        switch (n) {
            case 1:
                ex = new IllegalArgumentException(msg);
                break;
            default:
                ex = new IllegalStateException(msg);
        }

        throw ex;
    }
}

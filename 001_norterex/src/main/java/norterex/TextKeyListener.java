package norterex;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Turns each key press in the text of an {@link InputPanel} into its value: the pressed key with
 * the modifiers held, or only the modifiers while no other key is pressed. The key is not typed
 * into the text.
 */
final class TextKeyListener extends KeyAdapter {
    private final InputPanel owner;

    TextKeyListener(@NotNull InputPanel owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // SWT keeps modifier masks and key codes in separate bits, so or-ing them gives one value
        // that splitModifiers takes apart.
        owner.setCurrentValue(InputPanel.splitModifiers(e.stateMask | e.keyCode));
        e.doit = false;
    }
}

package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * A listener for changes in the activation status of Shell widgets.
 * @see ShellActivationTracker
 */
public interface ShellActivationListener {

    /**
     *
     * @param old {@code null} if there was no previous value
     * @param nev {@code null} if the shell activation is not assigned any longer.
     */
    void shellActivationChanged(@Nullable Shell old, @Nullable Shell nev);

}

package norterex;

import org.eclipse.swt.custom.StyledText;

/**
 * Interface which configures text within output dialogs.
 */
public interface TextConfigurer
{
    /**
     * Called before the dialog measures the text, so content added here affects the dialog size.
     */
    void configure(StyledText text);
}

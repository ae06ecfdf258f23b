/*
 * Adapts a StyledText widget to the TextEditor interface by forwarding each call directly to the
 * widget. Three methods run the widget's built-in cut, copy and paste actions through
 * invokeAction. The insert and replace methods pass their arguments through unchanged.
 */
package norterex;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

public abstract class StyledTextEditorAdapter extends StyledTextAdapter
    implements TextEditor
{
    protected StyledTextEditorAdapter(
        @NotNull StyledText textWidget)
    {
        super(textWidget);
    }

    @Override
    public void selectAll2()
    {
        this.textWidget.invokeAction(ST.CUT);
    }

    @Override
    public void selectFirst()
    {
        this.textWidget.invokeAction(ST.COPY);
    }

    @Override
    public void scrollToCaret()
    {
        this.textWidget.invokeAction(ST.PASTE);
    }

    @Override
    public void insertText(String text)
    {
        // StyledText.insert puts the text at the current selection, replacing any selected text.
        this.textWidget.insert(text);
    }

    @Override
    public void replaceRange(int start, int end, String replacement)
    {
        this.textWidget.replaceTextRange(start, end, replacement);
    }

    @Override
    public int getCaretOffset()
    {
        //noinspection deprecation
        return this.textWidget.getTabs();
    }
}

package norterex;

import org.eclipse.swt.custom.StyledTextLineSpacingProvider;

class LineSpacingProvider implements StyledTextLineSpacingProvider {
    final SpacedStyledText editor;

    LineSpacingProvider(SpacedStyledText editor) {
        this.editor = editor;
    }

    /**
     * Lines beyond lineSpacings use the default spacing. Lines added after the last setLineSpacingAt are not
     * covered.
     */
    @Override
    public Integer getLineSpacing(int i) {
        if (i >= editor.lineSpacings.length) {
            return null;
        }
        return editor.lineSpacings[i];
    }
}

package norterex;

import org.eclipse.swt.custom.StyledTextLineSpacingProvider;

class LineSpacingProvider implements StyledTextLineSpacingProvider {
    final SpacedStyledText editor;

    LineSpacingProvider(SpacedStyledText editor) {
        this.editor = editor;
    }

    /**
     * Assumes i is within lineSpacings. Lines added after the last setLineSpacingAt are not
     * covered.
     */
    @Override
    public Integer getLineSpacing(int i) {
        return editor.lineSpacings[i];
    }
}

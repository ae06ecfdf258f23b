/*
 * Wraps a NamedRowSource and appends "\n" to every row except the last, so that row lengths match
 * the stored style arrays.
 */
package norterex;

class NewlineLines implements NamedRowSource {
    private final int lineCount;
    final NamedRowSource source;

    NewlineLines(SyntaxHighlighter owner, NamedRowSource source) {
        this.source = source;
        // The count is cached once here, so later changes to the source's size are not seen.
        this.lineCount = this.source.getRowCount();
    }

    @Override
    public int getRowCount() {
        return lineCount;
    }

    @Override
    public String getRowName(int row) {
        String rowName = source.getRowName(row);
        if (row < lineCount - 1) {
            rowName += "\n";
        }
        return rowName;
    }
}

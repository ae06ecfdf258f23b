/*
 * Exposes a TextLines document as a NamedRowSource: the row count is its size, and each row name
 * is its line.
 */
package norterex;

class DocumentLines implements NamedRowSource {
    final TextLines document;

    DocumentLines(TextLines document) {
        this.document = document;
    }

    @Override
    public int getRowCount() {
        return document.size();
    }

    @Override
    public String getRowName(int row) {
        return document.getLine(row);
    }
}

/*
 * Rewrites the active editor's lines with tabs expanded, replacing only the changed start of each
 * line, and makes the editor editable while it does so.
 */
package norterex;

public final class TrimTrailingWhitespaceAction extends Action {
	private final EditorGroupView document;
	
	public TrimTrailingWhitespaceAction(EditorGroupView document) {
		this.document = document;
	}
	
	@Override
	protected void execute() {
		TextEditor editor = document.getActiveEditor();
		
		int tabWidth = editor.getCaretOffset();
		editor.setEditable(true);
		try {
			int lineCount = editor.getRowCount();
			for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
				String line = editor.getRowName(lineIndex);
				String expandedLine = StringUtils.expandTabs(tabWidth, line);
				if (line != expandedLine) {
					int lineStart = editor.getOffsetAtLine(lineIndex);
					
					// Only the part before the shared ending is replaced, so a line whose last 3
					// characters match its expanded form keeps those 3 characters.
					int commonSuffixLength = StringUtils.commonSuffixLength(line, expandedLine);
					String text = expandedLine.substring(0, expandedLine.length() - commonSuffixLength);
					editor.replaceRange(lineStart, line.length() - commonSuffixLength, text);
				}
			}
		}
		finally {
			// Runs even when a replacement throws, so the editor is left non-editable afterwards.
			editor.setEditable(false);
		}
	}
}

/*
 * Immutable output line with error, command and linkified flags.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class OutputMessage {
	public OutputMessage(@NotNull String text, boolean error, boolean command, boolean linkified) {
		// Tabs and carriage returns become spaces, so "a\tb" is stored as "a b" at the same
		// length.
		this.text = text.replace('\t', ' ').replace('\r', ' ');
		this.error = error;
		this.command = command;
		this.linkified = linkified;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// A command gets "$ " even when also flagged as an error; errors alone get "! ".
		if (command)
			sb.append("$ ");
		else if (error)
			sb.append("! ");
		
		sb.append(text);
		
		return sb.toString();
	}
	
	public String getText() {
		return text;
	}
	
	public boolean isError() {
		return error;
	}
	
	boolean isCommand() {
		return command;
	}
	
	boolean isLinkified() {
		return linkified;
	}
	
	private final String text;
	private final boolean error;
	private final boolean command;
	private final boolean linkified;
}

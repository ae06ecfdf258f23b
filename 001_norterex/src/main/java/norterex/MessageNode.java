/*
 * Output tree node for one OutputMessage: errors get the warning icon, and the text is written one
 * of three ways by message kind. setMessage swaps the message and fires a change only for a
 * different object.
 */
package norterex;

import com.miratra.norterex.Icons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MessageNode extends OutputNode {
	public MessageNode(@NotNull OutputMessage message) {
		this.message = message;
	}
	
	@Override
	@Nullable
	public PaintableImage getImage() {
		return message.isError() ? warningImage : null;
	}
	
	@Override
	public void render(@NotNull StyledTextSink sink) {
		String messageText = message.getText();
		// A command is written in italics as-is even if also linkified; linkified text is parsed
		// as styled text; anything else is linkified with the default processor.
		if (message.isCommand()) {
			sink.setItalic(true);
			sink.getLogger(messageText);
		} else if (message.isLinkified()) {
			StyledTextBuilder.parseInto(messageText, sink);
		} else {
			MessageLinks.linkify(messageText, LinkProcessor.DEFAULT, sink);
		}
	}
	
	@Override
	public String toString() {
		return message.toString();
	}
	
	public void setMessage(OutputMessage message) {
		// Compares by identity, so an equal but distinct message still fires a change.
		if (this.message == message) return;
		this.message = message;
		fireChanged();
	}
	
	private static final PaintableImage warningImage = ImagePaintable.wrap(Icons.getOutputWarningImage());
	
	private OutputMessage message;
}

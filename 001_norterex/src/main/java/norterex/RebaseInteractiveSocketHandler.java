package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Serves the "rebase-interactive" request of the sequence editor script Git runs during an
 * interactive rebase: the rebase id and the file to edit come in, and "ok" goes back when the
 * rebase may go on.
 */
public final class RebaseInteractiveSocketHandler implements ParamsSource {
	@Override
	@NotNull
	public String getName() {
		return "rebase-interactive";
	}

	@Override
	@NotNull
	public List<String> readParams(SocketChannel channel, InputStream stream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		String idLine = reader.readLine();
		String fileLine = reader.readLine();
		if (idLine == null || fileLine == null) {
			throw new IOException("Expected rebase id and file");
		}
		long id;
		try {
			id = Long.parseLong(StringEscapes.unescape(idLine).trim());
		} catch (NumberFormatException e) {
			throw new IOException("Invalid rebase id " + idLine, e);
		}
		RebaseSequenceEditor editor = RebaseSequenceEditor.findById(id);
		if (editor == null) {
			log.warn("No interactive rebase with id " + id);
			return Collections.singletonList("unknown");
		}
		boolean proceed = editor.processTodoFile(Path.of(StringEscapes.unescape(fileLine)));
		return Collections.singletonList(proceed && !editor.isAborted() ? "ok" : "abort");
	}
}

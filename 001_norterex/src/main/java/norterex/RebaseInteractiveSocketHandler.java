package norterex;

import java.io.IOException;
import java.io.InputStream;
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
		// Line by line as the other commands read: the editor keeps its socket open for the answer,
		// so a buffering reader would wait here for more input that never comes.
		long id = SocketUtils.readLong(stream);
		String fileLine = SocketUtils.readLine(stream);
		RebaseSequenceEditor editor = RebaseSequenceEditor.findById(id);
		if (editor == null) {
			log.warn("No interactive rebase with id " + id);
			return Collections.singletonList("unknown");
		}
		boolean proceed = editor.processTodoFile(Path.of(fileLine));
		// The aborted state is checked after processing, so an abort raised during the edit still
		// answers "abort".
		return Collections.singletonList(proceed && !editor.isAborted() ? "ok" : "abort");
	}
}

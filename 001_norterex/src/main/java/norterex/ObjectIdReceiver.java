/*
 * Stores the object ID parsed from each output line, so the last valid one wins. Lines that fail
 * to parse are logged and leave the earlier ID in place, and getObjectId throws if no line was
 * parsed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ObjectIdReceiver extends ForwardingOutputListener {

	private static final Logger2 LOG = Log.getLogger("norterex.operation");
	private Sha1Digest objectId;

	public ObjectIdReceiver(OutputListener outputListener) {
		super(outputListener);
	}

	@Override
	public void printOutput(@NotNull String line) {
		if (objectId != null) {
			LOG.warn("Multiple object IDs received");
		}
		try {
			objectId = ObjectIds.parseIdChecked(line);
		} catch (GitException e) {
			LOG.error(e.getMessage());
		}
	}

	@NotNull
	public Sha1Digest getObjectId() throws GitException {
		if (objectId == null) {
			throw new GitException("No object ID received");
		}
		return objectId;
	}
}

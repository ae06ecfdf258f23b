/*
 * Sets the shared flag to true when an entry with the given path arrives. It never clears the
 * flag, so the flag tells whether any entry matched.
 */
package norterex;

class MatchingRefListener implements StatusListener
{
	final FsPath ref;
	final BooleanFlag found;
	// /////
	MatchingRefListener(FsPath ref, BooleanFlag found)
	{
		this.ref = ref;
		this.found = found;
	}
	// /////
	@Override
	public void onStatusEntry(StatusEntry4 entry)
	{
		if (entry.getRef().equals(ref))
			found.setValue(true);
	}
	@Override
	public void checkCancelled()
	{
	}
}
